/*
 * Base list screen that loads its rows through a loader and shows them in a ListView adapter, with
 * options and context menus, titles, fab options and error reporting all routed through one
 * FragmentDelegate. onCreate restores state and hands the delegate's fab options to the subclass.
 * onActivityCreated builds the adapter, registers the loader under an id computed from the empty
 * text, and refreshes the host screen when no child fragment is recorded. The loader calls the
 * subclass's loadItems and then buildResult, and onLoadFinished gives the items to the adapter and
 * the extra value to showData. Layout and empty text must be set before onActivityCreated reads
 * them, at the latest in onBeforeCreate.
 */
package ru.quabenix.financialarchitect.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import io.reactivex.functions.BiConsumer;

import java.util.List;

import ru.quabenix.financialarchitect.loader.SafeAsyncLoader;
import ru.quabenix.financialarchitect.loader.UriChangeObserver;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.util.AndroidUtils.MenuCallback;
import ru.quabenix.financialarchitect.view.FabController.FabOptions;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.ui.ItemListAdapter;

/**
 * E is the row item type and S an optional extra value computed next to the items; the fragment is
 * its own loader callbacks, menu callback and FragmentHost.
 */
public abstract class BaseLoaderListFragment<E, S> extends ListFragment implements LoaderManager.LoaderCallbacks<BaseLoaderListFragment.ListResult<E, S>>, MenuCallback, FragmentHost {
    private ListAdapter2<E, S> adapter;
    private OptionsMenu optionsMenu;
    private OptionsMenu contextMenu;
    /**
     * Set while a click is handled or after onCreateContextMenu finds a row; cleared after the
     * click and again by prepareMenu.
     */
    private E selectedItem = null;
    /**
     * Passed to AndroidUtils.nextLoaderId, so it has to be set before onActivityCreated computes
     * the loader id.
     */
    private String emptyText;
    /**
     * Row layout resource given to the adapter; stays 0 unless setLayoutRes is called before
     * onActivityCreated.
     */
    private int layoutRes;
    private int loaderId;
    /**
     * Created lazily by getDelegate, and the same instance then keeps the title, fab options and
     * pending request for this fragment.
     */
    private FragmentDelegate delegate;

    /**
     * Called by the adapter for every row it binds, with the row view and the item at that
     * position.
     */
    protected abstract void bindItem(View view, Context context, E item);

    protected void onOptionsMenuCreated(OptionsMenu optionsMenu) {
    }

    @Override
    public void handleError(Throwable error) {
        getDelegate().reportError(error);
    }

    @Override
    public void startForResult(BiConsumer<Fragment, Integer> fragmentLauncher, BiConsumer<Integer, Intent> intentLauncher) {
        // ActivityResultHelper catches any exception from the delegate's launch and passes it to
        // handleError, so none reaches the caller.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // onRestoreState runs before onViewStateReady, so the subclass can use restored state when
        // it sets up the fab options. savedInstanceState is null on first creation.
        onRestoreState(savedInstanceState);
        onViewStateReady(getDelegate().getActivityState());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onBeforeCreate();

        adapter = new ListAdapter2<>(this);
        adapter.setLayoutResId(layoutRes);
        adapter.setFragment(this);
        adapter.setClickListener((v) -> onItemClicked(v));

        setListAdapter(adapter);

        // Whatever setEmptyText stored by now, possibly null, decides the loader id.
        loaderId = AndroidUtils.nextLoaderId(emptyText);
        // Returns the loader already registered under this id if there is one; otherwise
        // onCreateLoader builds a new one with the fragment's arguments.
        Loader<ListResult<E, S>> loader = getLoaderManager().initLoader(loaderId, getArguments(), this);
        if (loader instanceof ListLoader) {
            // A retained loader is rebound to the current fragment instance.
            ((ListLoader<E, S>) loader).owner = this;
        }

        // Skipped while the delegate records a child fragment, so this fragment then neither sets
        // the title nor rebinds the fab controller.
        if (getDelegate().getChildFragment() == null) {
            getDelegate().restoreTitle();
            reload();
        }
    }

    protected void onBeforeCreate() {
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    protected abstract List<E> loadItems(Bundle args, Context context, UriChangeObserver observer);

    /**
     * Runs inside the loader's doLoad right after loadItems, with the same list; the default null
     * reaches showData unless a subclass overrides it.
     */
    protected S buildResult(Bundle args, Context context, List<E> items, UriChangeObserver observer) {
        return null;
    }

    @Override
    public Loader<ListResult<E, S>> onCreateLoader(int i, Bundle bundle) {
        return new ListLoader<>(this, bundle);
    }

    @Override
    public void reload() {
        // Only rebinds the host's fab controller; the data is reloaded through startLoader
        // instead.
        getDelegate().refreshScreen();
    }

    @Override
    public void onLoadFinished(Loader<ListResult<E, S>> loader, ListResult<E, S> result) {
        // A result delivered before onActivityCreated has built the adapter is dropped.
        if (adapter == null) {
            return;
        }

        adapter.setItems(result.items);
        showData(result.extra);
    }

    protected void showData(S data) {
    }

    protected void startLoader(Bundle args) {
        // A null args value becomes an empty Bundle; restartLoader then drops the current loader
        // and calls onCreateLoader with these args.
        if (args == null) {
            args = new Bundle();
        }

        getLoaderManager().restartLoader(loaderId, args, this);
    }

    @Override
    public void onLoaderReset(Loader<ListResult<E, S>> loader) {
    }

    protected void onItemSelected() {
    }

    protected void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    private void onItemClicked(View view) {
        // The clicked item is visible through getSelectedItem only while onItemSelected runs.
        selectedItem = adapter.getItemFromView(view);
        onItemSelected();
        selectedItem = null;
    }

    protected void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    protected void setTitleRes(int titleRes) {
        getDelegate().setTitleRes(titleRes);
    }

    protected void onContextMenuCreated(OptionsMenu menu) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // While selectedItem is still set, no new context menu is built.
        if (selectedItem != null) {
            return;
        }
        selectedItem = adapter.getItemFromView(v);
        // A view that the adapter cannot map to an item gets no context menu.
        if (selectedItem == null) {
            return;
        }

        contextMenu = new OptionsMenu("context_menu");
        contextMenu.attachToFragment(this, menu);
        onContextMenuCreated(contextMenu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // With no selected item the selection is not for this fragment's context menu, so the
        // default handling runs.
        if (selectedItem == null) {
            return super.onContextItemSelected(item);
        }

        // An exception from a menu action is reported and the default handling decides the return
        // value.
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

    /**
     * Carries the loaded items and the extra value from the loader to onLoadFinished.
     */
    static class ListResult<E, S> {
        List<E> items;
        S extra;
    }

    /**
     * Static, so it reaches the fragment only through owner, which onActivityCreated rebinds when
     * an existing loader is reused.
     */
    private static class ListLoader<E, S> extends SafeAsyncLoader<ListResult<E, S>> {
        private BaseLoaderListFragment<E, S> owner;
        private Bundle args;

        ListLoader(BaseLoaderListFragment<E, S> owner, Bundle args) {
            super(owner.getContext());
            this.owner = owner;
            this.args = args;
        }

        @Override
        public void onLoadError(Exception error) {
            // Load failures go to the owning fragment's error handling.
            owner.handleError(error);
        }

        @Override
        public ListResult<E, S> doLoad() {
            ListResult<E, S> result = new ListResult<>();
            // observer comes from SafeAsyncLoader and is handed to both subclass hooks.
            result.items = owner.loadItems(args, getContext(), observer);
            result.extra = owner.buildResult(args, getContext(), result.items, observer);
            return result;
        }
    }

    /**
     * Forwards row binding to the fragment's bindItem; everything else is ItemListAdapter's.
     */
    private static class ListAdapter2<E, S> extends ItemListAdapter<E> {
        private BaseLoaderListFragment<E, S> owner;

        ListAdapter2(BaseLoaderListFragment<E, S> owner) {
            super(owner.getContext());
            this.owner = owner;
        }

        @Override
        public void bindItem(View view, Context context, E item) {
            owner.bindItem(view, context, item);
        }
    }
}
