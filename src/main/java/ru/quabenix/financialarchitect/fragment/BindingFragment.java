/*
 * Base for screens whose views come from a view binding. The binding is built once, its root
 * becomes the fragment view, and a validator over that root is built on demand. Lifecycle
 * callbacks hand titles, reloads, results and errors to a lazily built delegate and to the error
 * handler. Options-menu clicks go through an OptionsMenu that is rebuilt whenever the menu is
 * created. Subclasses customize the fragment through empty hooks that onCreate calls in a fixed
 * order: onPrepare, then configureErrorHandler, then configureHeader.
 */
package ru.quabenix.financialarchitect.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.viewbinding.ViewBinding;

import java.io.IOException;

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

/**
 * Base fragment built on a binding V that is created on first use. onCreateView returns the binding's root
 * view, and the delegate handles titles, results and reloads.
 */
public abstract class BindingFragment<V extends ViewBinding> extends Fragment implements FragmentHost, Injectable {
    /**
     * Built on the first getValidator call from the binding root, so it sees only the Validatable
     * views present at that moment.
     */
    private ChildValidator validator;
    private FragmentDelegate delegate;
    private V binding;
    /**
     * Subclasses set it up in configureErrorHandler during onCreate, and handleError passes each
     * error to it with the current context.
     */
    protected final ErrorHandler errorHandler = new ErrorHandler();

    /**
     * Called at most once per fragment instance, by getBinding, and the result is kept for the
     * fragment's lifetime.
     */
    protected abstract V createBinding();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // onPrepare runs before the two configure hooks, so state restored from savedInstanceState
        // is already available to them.
        onPrepare(savedInstanceState);
        configureErrorHandler(errorHandler);
        // configureHeader receives the delegate's activity state, and this call builds the
        // delegate if nothing earlier has.
        configureHeader(getDelegate().getActivityState());

    }

    /**
     * Uses the default search depth, so Validatable views nested up to four groups below the root
     * are found.
     */
    protected ChildValidator createValidator() {
        return new ChildValidator(getBinding().getRoot());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A new OptionsMenu is made each time this runs, replacing the one onOptionsItemSelected dispatches to.
        optionsMenu = new OptionsMenu("options_menu");
        optionsMenu.attachToFragment(this, menu);
        configureOptionsMenu(optionsMenu);
    }

    @Override
    public void handleError(Throwable error) {
        errorHandler.handle(getContext(), error);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getBinding().getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // A failure inside a menu action is reported through handleError instead of
            // propagating, and the item then falls back to the framework's default handling.
            return optionsMenu.onItemSelected(item);
        } catch (Exception e) {
            handleError(e);
            return super.onOptionsItemSelected(item);
        }
    }

    protected void configureOptionsMenu(OptionsMenu options) {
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

    protected void reloadInteractions() {
        getDelegate().finishHost();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is restored and the screen reloaded only when the delegate reports no child
        // fragment; otherwise both steps are skipped.
        if (getDelegate().getChildFragment() == null) {
            getDelegate().restoreTitle();
            reload();
        }
    }

    @Override
    public FragmentDelegate getDelegate() {
        // Created on first use and reused, so every callback talks to the same delegate instance.
        if (delegate == null) {
            delegate = new FragmentDelegate(this);
        }
        return delegate;
    }

    protected void configureErrorHandler(ErrorHandler errorHandler) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the delegate after the framework's own handling has run.
        getDelegate().onActivityResult(requestCode, resultCode, data);
    }

    protected ChildValidator getValidator() {
        if (validator == null) {
            validator = createValidator();
        }
        return validator;
    }

    protected void configureHeader(FabController.FabOptions options) {
    }

    @Override
    public void reload() {
        getDelegate().refreshScreen();
    }

    protected V getBinding() {
        // Created on first call and reused, so onCreateView returns the same root view every time.
        if (binding == null) {
            binding = createBinding();
        }
        return binding;
    }

    private OptionsMenu optionsMenu;

    public void onPrepare(Bundle savedInstanceState) {
    }

    protected void startInteraction(int titleRes) {
        getDelegate().setTitleRes(titleRes);
    }
}
