/*
 * Base for list screens. It inflates a fixed layout holding a recycler view, header and footer
 * containers and an empty-state text, then in onActivityCreated wires a draggable adapter whose
 * view holders are created and bound by subclass methods. Clicks and context menus map the touched
 * view back to its item through the adapter and keep it in selectedItem, which is cleared after a
 * click and by prepareMenu. Turning the adapter's edit mode off, or pausing while it is on,
 * reports the items to onSelectionChanged. Helpers that touch views need onCreateView to have run
 * first.
 */
package ru.quabenix.financialarchitect.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

import java.io.IOException;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.view.FabController;
import ru.quabenix.financialarchitect.fragment.base.FragmentDelegate;
import ru.quabenix.financialarchitect.fragment.base.FragmentHost;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.di.Injectable;
import ru.quabenix.financialarchitect.core.error.ErrorHandler;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.ui.DraggableListAdapter;

/**
 * Base list fragment. Subclasses create and bind item views, and the adapter built in onActivityCreated calls
 * back into createHolder and bindViewHolder.
 */
public abstract class RecyclerFragment<E, V extends ViewBinding>
        extends Fragment
        implements AndroidUtils.MenuCallback,
        FragmentHost,
        Injectable {
    /**
     * Subclasses may configure it, and handleError passes each error to it with the current
     * context.
     */
    protected final ErrorHandler errorHandler = new ErrorHandler();
    private OptionsMenu optionsMenu;
    private RecyclerView recyclerView;
    private RecyclerAdapter<E, V> adapter;
    private LinearLayout headers;
    private LinearLayout footers;
    private TextView emptyView;
    private View rootView;
    /**
     * Rebuilt for each context menu that finds an item, and onContextItemSelected dispatches to
     * the most recent one.
     */
    private OptionsMenu contextMenu;
    /**
     * The item that a click or context menu refers to; null means none, and both context-menu
     * callbacks check for null.
     */
    private E selectedItem = null;
    private FragmentDelegate delegate;
    private Drawable divider = null;
    /**
     * Stored by applyBackgroundColor so that onActivityCreated can apply it once the views exist.
     */
    private Integer pendingBackgroundColor;

    /**
     * The orientation comes from a fresh LinearLayoutManager, which is vertical by default and so
     * matches the layout manager that onActivityCreated sets.
     */
    private void addDivider(Drawable divider) {
        // Needs the recycler view that onCreateView assigns.
        RecyclerView     recyclerView          = getRecyclerView();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                new LinearLayoutManager(getActivity()).getOrientation()
        );
        dividerItemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * selectedItem is set only for the duration of onItemSelected, so subclasses read the clicked
     * item there through getSelectedItem, and a later context menu is not blocked by it.
     */
    private void onItemClick(View view) {
        selectedItem = adapter.itemForView(view);
        onItemSelected();
        selectedItem = null;
    }

    /**
     * Read only in onActivityCreated, so a divider set after that takes effect the next time it runs.
     */
    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // With no selected item there is no context menu of this fragment to dispatch to, so the
        // item goes to the default handling.
        if (selectedItem == null) {
            return super.onContextItemSelected(item);
        } else {
            try {
                // An error thrown by a context action is reported, and the item then falls back to
                // the default handling.
                return contextMenu.onItemSelected(item);
            } catch (Exception e) {
                handleError(e);
                return super.onContextItemSelected(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // onRestoreState runs before configureToolbar, so restored state is available when the
        // toolbar options are set.
        onRestoreState(savedInstanceState);
        configureToolbar(getDelegate().getActivityState());
    }

    protected void startInteraction(int titleRes) {
        getDelegate().setTitleRes(titleRes);
    }

    public void showEmptyMessage(int resourceId) {
        showEmptyText(getString(resourceId));
    }

    /**
     * Shows the text in the empty view and hides the headers and footers together. The footers are
     * hidden only if the headers are visible at that moment.
     */
    public void showEmptyText(String text) {
        emptyView.setText(text);
        if (emptyView.getVisibility() == View.GONE) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (headers.getVisibility() == View.VISIBLE) {
            headers.setVisibility(View.GONE);
            footers.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = new OptionsMenu("options_menu");
        optionsMenu.attachToFragment(this, menu);
        configureOptionsMenu(optionsMenu);
    }

    protected void toggleSelection() {
        // Turning edit mode off reports the adapter's items to onSelectionChanged, while turning
        // it on reports nothing.
        boolean currentMode = adapter.isEditMode();
        adapter.setEditMode(!currentMode);
        if (currentMode) {
            onSelectionChanged(adapter.getItems());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view itself. The
        // fields found here stay null until this runs.
        rootView = inflater.inflate(R.layout.recycler_fragment, container, false);
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        headers = rootView.findViewById(R.id.headers);
        footers = rootView.findViewById(R.id.footers);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            return optionsMenu.onItemSelected(item);
        } catch (Exception e) {
            handleError(e);
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen in edit mode reports the current items, as turning edit mode off
        // would, but leaves edit mode on.
        if (adapter.isEditMode()) {
            onSelectionChanged(adapter.getItems());
        }
    }

    @Override
    public void startForResult(io.reactivex.functions.BiConsumer<Fragment, Integer> onChild, io.reactivex.functions.BiConsumer<Integer, Intent> onActivity)
            throws IOException, Category.CreditCardInUseException,
            Category.RecordInUseException, Category.CategoryInUseException,
            Category.SubcategoryExistsException,
            Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent,
            ChannelMessages.ChannelException, CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException {
        getDelegate().launchForResult(onChild, onActivity);
    }

    @Override
    public void prepareMenu(Menu menu) {
        // Clearing the selection lets the next onCreateContextMenu pick an item, since that method
        // does nothing while one is set.
        selectedItem = null;
    }

    @Override
    public FragmentDelegate getDelegate() {
        if (delegate == null) {
            delegate = new FragmentDelegate(this);
        }
        return delegate;
    }

    public void addFooter(View footer) {
        // Needs onCreateView to have run, since that is where footers is assigned.
        footers.addView(footer);
    }

    public void addHeader(View header) {
        headers.addView(header);
    }

    @Override
    public void handleError(Throwable error) {
        errorHandler.handle(getContext(), error);
    }

    /**
     * Wraps the subclass binding from createView, and the adapter calls this for each new holder.
     */
    protected ItemHolder<V> createHolder(ViewGroup parent, int viewType) {
        return new ItemHolder<>(createView(parent, viewType));
    }

    protected abstract V createView(ViewGroup parent, int viewType);

    protected abstract void bindViewHolder(ItemHolder<V> holder, E item);

    @Override
    public void reload() {
        getDelegate().refreshScreen();
    }

    protected void configureContextMenu(OptionsMenu options) {
    }

    protected void configureOptionsMenu(OptionsMenu options) {
    }

    protected RecyclerAdapter<E, V> getAdapter() {
        return adapter;
    }

    protected OptionsMenu getOptionsMenu() {
        return optionsMenu;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // A selection that is still set blocks building a new context menu.
        if (selectedItem != null) {
            return;
        }
        selectedItem = adapter.itemForView(v);
        // A view that the adapter cannot map to an item leaves selectedItem null and builds no
        // menu.
        if (selectedItem == null) {
            return;
        }
        contextMenu = new OptionsMenu("context_menu");
        contextMenu.attachToFragment(this, menu);
        configureContextMenu(contextMenu);
    }

    protected E getSelectedItem() {
        return selectedItem;
    }

    public void showEmpty() {
        // Reverses showEmptyText: it clears and hides the empty view and shows the headers and
        // footers again. The footers are shown only if the headers were hidden.
        emptyView.setText(null);
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        if (headers.getVisibility() == View.GONE) {
            headers.setVisibility(View.VISIBLE);
            footers.setVisibility(View.VISIBLE);
        }
    }

    protected void configureToolbar(FabController.FabOptions options) {
    }

    protected void onPrepareAdapter() {
    }

    protected boolean isSelectionMode() {
        return adapter.isEditMode();
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onPrepareAdapter, the background and the divider all come before the adapter is
        // assigned, so the first time onActivityCreated runs, getAdapter returns null inside onPrepareAdapter.
        onPrepareAdapter();
        // Re-applies a color that was set before the views existed; applyBackgroundColor stores it
        // again and now resolves it.
        if (pendingBackgroundColor != null) {
            applyBackgroundColor(pendingBackgroundColor);
        }
        if (divider != null) {
            addDivider(divider);
        }
        adapter = new RecyclerAdapter<>(this);
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.attachRecyclerView(recyclerView);
        adapter.setFragment(this);
        // Clicks go to onItemClick, which maps the view back to its item.
        adapter.setClickListener(this::onItemClick);
        // The title is restored and the list reloaded only while no child fragment is shown.
        if (getDelegate().getChildFragment() == null) {
            getDelegate().restoreTitle();
            reload();
        }
    }

    protected void onItemSelected() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getDelegate().onActivityResult(requestCode, resultCode, data);
    }

    protected void onSelectionChanged(List<E> selected) {
    }

    // colorAttr is a theme attribute id; it is kept until the views exist, then resolved and applied
    public void applyBackgroundColor(int colorAttr) {
        // Stored on every call so that onActivityCreated can re-apply the latest value. Before
        // onCreateView the recycler view is null, and nothing is drawn yet.
        pendingBackgroundColor = colorAttr;
        if (recyclerView == null) {
            return;
        }
        // The same resolved color is set on the root and on all four child views, so the whole
        // screen shares one background.
        int backgroundColor = LocaleContextWrapper.resolveColor(getContext(), colorAttr);
        rootView.setBackgroundColor(backgroundColor);
        recyclerView.setBackgroundColor(backgroundColor);
        headers.setBackgroundColor(backgroundColor);
        footers.setBackgroundColor(backgroundColor);
        emptyView.setBackgroundColor(backgroundColor);
    }

    /**
     * Holds the item's binding so bindViewHolder can reach its views, and the binding root becomes
     * the holder's item view.
     */
    public static class ItemHolder<V extends ViewBinding> extends DraggableListAdapter.ItemHolder {
        private final V binding;

        public ItemHolder(V binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public V getBinding() {
            return binding;
        }
    }

    /**
     * Asks the fragment for holders and bindings, so list content comes from the subclass while
     * drag support comes from DraggableListAdapter.
     */
    public static class RecyclerAdapter<E, V extends ViewBinding>
            extends DraggableListAdapter<E, RecyclerFragment.ItemHolder<V>> {
        private final RecyclerFragment<E, V> fragment;

        RecyclerAdapter(RecyclerFragment<E, V> fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onBindViewHolder(RecyclerFragment.ItemHolder<V> holder, int position) {
            // The base binding runs first, and then the subclass fills the holder with the item at
            // this position.
            super.onBindViewHolder(holder, position);
            fragment.bindViewHolder(holder, itemAt(position));
        }

        @Override
        public RecyclerFragment.ItemHolder<V> onCreateViewHolder(ViewGroup parent, int viewType) {
            return fragment.createHolder(parent, viewType);
        }
    }
}
