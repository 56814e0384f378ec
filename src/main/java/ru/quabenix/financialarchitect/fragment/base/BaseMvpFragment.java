/*
 * Base fragment whose view comes from a presenter built over a component: onCreate creates the
 * component, and onCreateView builds the presenter from it on first use and returns its root view.
 * Like the list fragments, it routes errors, titles, fab options, screen refresh and
 * activity-result launches through a lazily created FragmentDelegate, and builds an options menu
 * that subclasses fill in onOptionsMenuCreated.
 */
package ru.quabenix.financialarchitect.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import io.reactivex.functions.BiConsumer;

import ru.quabenix.financialarchitect.view.FabController;
import ru.quabenix.financialarchitect.view.FormValidator;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;

/**
 * E is the component type handed to createPresenter; V is the presenter, a FormValidator whose
 * root view becomes the fragment's view.
 */
public abstract class BaseMvpFragment<E, V extends FormValidator> extends Fragment implements FragmentHost {
    private FragmentDelegate delegate;
    private E component;
    private V view;
    private OptionsMenu optionsMenu;

    /**
     * Called from ensureView only, once per fragment instance, after ensureComponent has produced
     * the component.
     */
    protected abstract V createPresenter(E component);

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

    protected void finish() {
        // Finishes the host activity only while the fragment is attached; otherwise it does
        // nothing.
        getDelegate().finishHost();
    }

    protected E ensureComponent() {
        // onCreate calls this, so the component exists before any presenter is built.
        if (component == null) {
            component = createComponent();
        }

        return component;
    }

    protected V ensureView() {
        // The presenter is cached in the field, so every later onCreateView returns the root of
        // this same presenter.
        if (view == null) {
            view = createPresenter(ensureComponent());
        }

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ensureView().getRoot();
    }

    @Override
    public void reload() {
        // Rebinds the host's fab controller with this fragment's fab options.
        getDelegate().refreshScreen();
    }

    protected abstract E createComponent();

    @Override
    public FragmentDelegate getDelegate() {
        if (delegate == null) {
            delegate = new FragmentDelegate(this);
        }

        return delegate;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = new OptionsMenu("options_menu");
        optionsMenu.attachToFragment(this, menu);
        onOptionsMenuCreated(optionsMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // An exception from a menu action is reported and the default handling decides the
            // return value.
            return optionsMenu.onItemSelected(item);
        } catch (Exception error) {
            handleError(error);
            return super.onOptionsItemSelected(item);
        }
    }

    protected void onViewStateReady(FabController.FabOptions options) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureComponent();
        setHasOptionsMenu(true);
        // Receives savedInstanceState, null on first creation, before onViewStateReady sees the
        // fab options.
        onRestoreArguments(savedInstanceState);
        onViewStateReady(getDelegate().getActivityState());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped while the delegate records a child fragment, so this fragment then neither sets
        // the title nor refreshes the screen.
        if (getDelegate().getChildFragment() == null) {
            getDelegate().restoreTitle();
            reload();
        }
    }

    public void onRestoreArguments(Bundle savedInstanceState) {
    }

    protected void setTitleRes(int res) {
        getDelegate().setTitleRes(res);
    }
}
