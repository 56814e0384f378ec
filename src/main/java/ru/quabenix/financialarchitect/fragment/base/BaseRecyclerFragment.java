/*
 * Base RecyclerView screen: onCreate registers a loader whose result, from the subclass's
 * loadItems and buildResult, replaces the items of a draggable adapter, and the subclass creates
 * and binds the row holders. The adapter has an edit mode; leaving it, or pausing the fragment,
 * writes positions for the adapter's BaseRecord items through PositionHandler whenever the adapter
 * reports a change. Clicks and context menus expose the touched item through getSelectedItem, and
 * titles, fab options, errors and activity results go through one FragmentDelegate. A divider
 * requested through addDivider is held until onActivityCreated, when the RecyclerView is set up.
 */
package ru.quabenix.financialarchitect.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.functions.BiConsumer;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.loader.SafeAsyncLoader;
import ru.quabenix.financialarchitect.loader.UriChangeObserver;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.util.AndroidUtils.MenuCallback;
import ru.quabenix.financialarchitect.view.FabController.FabOptions;
import ru.quabenix.financialarchitect.view.RecyclerFragment;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.database.BaseRecord;
import ru.quabenix.financialarchitect.storage.database.hooks.position.PositionHandler;
import ru.quabenix.financialarchitect.ui.DraggableListAdapter;
import ru.quabenix.financialarchitect.ui.DraggableListAdapter.ItemHolder;

/**
 * E is the item type, VH the row holder type made by createViewHolder, and S an optional extra
 * value computed next to the items.
 */
public abstract class BaseRecyclerFragment<E, VH extends ItemHolder, S> extends RecyclerFragment implements LoaderManager.LoaderCallbacks<BaseRecyclerFragment.RecyclerResult<E, S>>, MenuCallback,
        FragmentHost {
    private FragmentDelegate delegate;
    private RecyclerAdapter<E, VH, S> adapter;
    private OptionsMenu optionsMenu;
    private OptionsMenu contextMenu;
    /**
     * Set while a click is handled or after onCreateContextMenu finds a row; cleared after the
     * click and again by prepareMenu.
     */
    private E selectedItem = null;
    private String emptyText;
    private int loaderId;
    /**
     * Held here because addDivider is overridden to store it; onActivityCreated applies it through
     * the superclass.
     */
    private Drawable divider = null;

    /**
     * Called for every bound row after DraggableListAdapter's own binding, with the item at that
     * position.
     */
    protected abstract void bindViewHolder(VH holder, E item);

    protected abstract VH createViewHolder(ViewGroup parent, int viewType);

    protected void onOptionsMenuCreated(OptionsMenu optionsMenu) {
    }

    @Override
    public void handleError(Throwable error) {
        getDelegate().reportError(error);
    }

    @Override
    public void startForResult(BiConsumer<Fragment, Integer> fragmentLauncher, BiConsumer<Integer, Intent> intentLauncher) {
        ActivityResultHelper.registerLaunchers(this, fragmentLauncher, intentLauncher);
    }

    protected OptionsMenu getOptionsMenu() {
        return optionsMenu;
    }

    protected E getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void prepareMenu(Menu menu) {
        // Clearing here means a menu pass never acts on an item left from an earlier context menu.
        selectedItem = null;
    }

    @Override
    public FragmentDelegate getDelegate() {
        if (delegate == null) {
            delegate = new FragmentDelegate(this);
        }

        return delegate;
    }

    protected void onViewStateReady(FabOptions options) {
    }

    protected void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        onRestoreState(savedInstanceState);

        onViewStateReady(getDelegate().getActivityState());

        // The loader is registered here in onCreate, before onBeforeCreate runs, so emptyText must
        // already be set, for example in onRestoreState.
        loaderId = AndroidUtils.nextLoaderId(emptyText);
        // Returns the loader already registered under this id if there is one; otherwise
        // onCreateLoader builds a new one.
        Loader<RecyclerResult<E, S>> loader = getLoaderManager().initLoader(loaderId, getArguments(), this);
        if (loader instanceof RecyclerLoader) {
            // A retained loader is rebound to the current fragment instance.
            ((RecyclerLoader<E, VH, S>) loader).owner = this;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onBeforeCreate();
        // Goes through super because this class's addDivider only stores the drawable.
        if (divider != null) {
            super.addDivider(divider);
        }

        // A result delivered before this point is dropped by the null check in onLoadFinished.
        adapter = new RecyclerAdapter<>(this);

        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter.attachRecyclerView(recyclerView);
        adapter.setFragment(this);
        adapter.setClickListener((v) -> onItemViewClicked(v));

        // Skipped while the delegate records a child fragment, so this fragment then neither sets
        // the title nor refreshes the screen.
        if (getDelegate().getChildFragment() == null) {
            getDelegate().restoreTitle();
            reload();
        }
    }

    protected void onBeforeCreate() {
    }

    protected boolean isSelectionMode() {
        // Needs the adapter, so it is usable only after onActivityCreated.
        return adapter.isEditMode();
    }

    protected void toggleSelectionMode() {
        // Leaving edit mode saves positions: with edit true, edit mode is switched off and
        // removeSelectedItems writes any change; entering edit mode writes nothing.
        final boolean edit = adapter.isEditMode();
        adapter.setEditMode(!edit);

        if (edit) {
            removeSelectedItems();
        }
    }

    protected void removeSelectedItems() {
        // Nothing is written unless the adapter reports a change.
        if (!adapter.isChanged()) {
            return;
        }

        try {
            List<BaseRecord> items = new ArrayList<>();
            // Only BaseRecord items are collected, in the adapter's current order; other item
            // types are skipped.
            for (E item : adapter.getItems()) {
                if (item instanceof BaseRecord) {
                    items.add((BaseRecord) item);
                }
            }

            if (items.size() > 0) {
                PositionHandler.updatePositions(items);
            }

            // Reached only when the update succeeds; after a failure the flag stays set, so the
            // next pause or mode exit tries again.
            adapter.setChanged(false);
        } catch (Exception error) {
            handleError(error);
        }

    }

    protected abstract List<E> loadItems(Bundle args, Context context, UriChangeObserver observerRegistry);

    protected S buildResult(Bundle args, Context context, List<E> items, UriChangeObserver observerRegistry) {
        return null;
    }

    @Override
    public Loader<RecyclerResult<E, S>> onCreateLoader(int i, Bundle bundle) {
        return new RecyclerLoader<>(this, bundle);
    }

    @Override
    public void reload() {
        // Only rebinds the host's fab controller; the data is reloaded through startLoader
        // instead.
        getDelegate().refreshScreen();
    }

    @Override
    public void onLoadFinished(Loader<RecyclerResult<E, S>> loader, RecyclerResult<E, S> listResult) {
        if (adapter == null) {
            return;
        }

        // The loaded list replaces the adapter's items, and then the extra value goes to
        // onItemsLoaded.
        adapter.replaceItems(listResult.items);
        onItemsLoaded(listResult.extra);
    }

    protected void onItemsLoaded(S result) {
    }

    @Override
    public void onLoaderReset(Loader<RecyclerResult<E, S>> loader) {
    }

    protected void startLoader(Bundle args) {
        // A null args value becomes an empty Bundle; restartLoader then drops the current loader
        // and calls onCreateLoader with these args.
        if (args == null) {
            args = new Bundle();
        }

        getLoaderManager().restartLoader(loaderId, args, this);
    }

    protected void setTitleRes(int titleRes) {
        getDelegate().setTitleRes(titleRes);
    }

    protected void setTitle(String title) {
        getDelegate().setTitle(title);
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    protected void onAfterItemClick() {
    }

    private void onItemViewClicked(View view) {
        // The clicked item is visible through getSelectedItem only while onAfterItemClick runs.
        selectedItem = adapter.itemForView(view);
        onAfterItemClick();
        selectedItem = null;
    }

    protected void onContextMenuCreated(OptionsMenu menu) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // While selectedItem is still set, no new context menu is built; a view with no item also
        // gets none.
        if (selectedItem != null) {
            return;
        }

        selectedItem = adapter.itemForView(v);
        if (selectedItem == null) {
            return;
        }

        contextMenu = new OptionsMenu("context_menu");
        contextMenu.attachToFragment(this, menu);
        onContextMenuCreated(contextMenu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // With no selected item the selection is not for this fragment's context menu; action
        // exceptions are reported and the default handles it.
        if (selectedItem == null) {
            return super.onContextItemSelected(item);
        }

        try {
            return contextMenu.onItemSelected(item);
        } catch (Exception error) {
            handleError(error);
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A fresh OptionsMenu is built each time the framework creates the menu; subclasses add
        // their entries in onOptionsMenuCreated.
        optionsMenu = new OptionsMenu("options_menu");

        optionsMenu.attachToFragment(this, menu);
        onOptionsMenuCreated(optionsMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            return optionsMenu.onItemSelected(item);
        } catch (Exception error) {
            handleError(error);
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pending change to item order is written on every pause.
        removeSelectedItems();
    }

    @Override
    public void addDivider(Drawable drawable) {
        // Only records the drawable; it takes effect in onActivityCreated, and a call after that
        // point is not applied.
        this.divider = drawable;
    }

    static class RecyclerResult<E, S> {
        List<E> items;
        S extra;
    }

    /**
     * Static, so it reaches the fragment only through owner, which onCreate rebinds when an
     * existing loader is reused; load failures go to owner.handleError.
     */
    private static class RecyclerLoader<E, VH extends ItemHolder, S> extends SafeAsyncLoader<BaseRecyclerFragment.RecyclerResult<E, S>> {
        private BaseRecyclerFragment<E, VH, S> owner;
        private Bundle args;

        RecyclerLoader(BaseRecyclerFragment<E, VH, S> owner, Bundle args) {
            super(owner.getContext());
            this.owner = owner;
            this.args = args;
        }

        @Override
        public void onLoadError(Exception error) {
            owner.handleError(error);
        }

        @Override
        public RecyclerResult<E, S> doLoad() {
            RecyclerResult<E, S> result = new RecyclerResult<>();
            // observer comes from SafeAsyncLoader and is handed to both subclass hooks.
            result.items = owner.loadItems(args, getContext(), observer);
            result.extra = owner.buildResult(args, getContext(), result.items, observer);
            return result;
        }
    }

    private static class RecyclerAdapter<E, VH extends ItemHolder, S> extends DraggableListAdapter<E, VH> {
        private BaseRecyclerFragment<E, VH, S> owner;

        RecyclerAdapter(BaseRecyclerFragment<E, VH, S> owner) {
            this.owner = owner;
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // DraggableListAdapter binds the holder first, then the subclass fills it with the
            // item at that position.
            super.onBindViewHolder(holder, position);
            owner.bindViewHolder(holder, itemAt(position));
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return owner.createViewHolder(parent, viewType);
        }
    }
}
