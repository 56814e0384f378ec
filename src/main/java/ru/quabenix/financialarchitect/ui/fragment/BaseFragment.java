package ru.quabenix.financialarchitect.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.Random;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.di.Injectable;
import ru.quabenix.financialarchitect.core.error.ErrorHandler;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.view.FabController;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.ui.BaseActivity;

/**
 * Base fragment for injectable fragments.
 *
 */
public abstract class BaseFragment extends Fragment implements Injectable, ActivityResultStarter {
    /**
     * Handler of pending result in {@link #startForResult}
     */
    private io.reactivex.functions.BiConsumer<Integer, Intent> pendingResultCallback;
    /**
     * App bar title, applied in {@link #applyTitle()}
     */
    private String title;
    /**
     * <b>Floating action button</b> parameters
     */
    private final FabController.FabOptions navigationState = new FabController.FabOptions();

    /**
     * Current child fragment. While it is set, title and navigation are not updated when the activity is created.
     */
    private Fragment childFragment = null;

    /**
     * privately stored request code for {@link #startForResult}
     */
    private int pendingRequestCode = -1;

    /**
     * Gets the action bar of the hosting {@link AppCompatActivity}, setting its toolbar as action bar if there is none yet.
     *
     * @return null if there is no hosting activity, otherwise its action bar.
     */
    private ActionBar ensureActionBar() {
        // The host must be an AppCompatActivity; any other host activity makes this cast throw.
        AppCompatActivity activity = (AppCompatActivity) getHostActivity();
        if (activity == null)
            return null;

        ActionBar actionBar = activity.getSupportActionBar();
        // Only the first call for a host installs the toolbar view as action bar; later calls
        // reuse the action bar already set.
        if (actionBar == null) {
            activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
            actionBar = activity.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        return actionBar;
    }

    private Activity getHostActivity() {
        if (isAdded() || isVisible()) {
            return getActivity();
        }
        return null;
    }

    /**
     * @return uniform interface to manipulate with <b>floating action button</b> (fab).
     * May return null if this interface is not supported by host
     */
    private FabController getNavigator() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? ((BaseActivity) activity).getFloatingActionHelper() : null;
    }

    /**
     * Does nothing while there is no action bar or no title has been set.
     */
    private void applyTitle() {
        ActionBar actionBar = ensureActionBar();
        if (actionBar != null && title != null)
            actionBar.setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // restoreState runs before the two configuration hooks, so they can rely on restored
        // fields.
        restoreState(savedInstanceState);
        configureErrorReporter(errorReporter);
        configureNavigation(navigationState);
    }

    private OptionsMenu optionsMenu;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A new OptionsMenu replaces the previous one each time the menu is created, so
        // configureOptionsMenu runs again for every menu.
        optionsMenu = new OptionsMenu("options_menu");
        optionsMenu.attachToFragment(this, menu);
        configureOptionsMenu(optionsMenu);
    }

    protected void configureOptionsMenu(OptionsMenu optionsMenu) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If no menu has been created yet, or the handler throws, the error is logged and the item
        // is passed to the superclass.
        try {
            return optionsMenu.onItemSelected(item);
        } catch (Exception e) {
            logError(e);
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void startForResult(io.reactivex.functions.BiConsumer<Fragment, Integer> startForResult, io.reactivex.functions.BiConsumer<Integer, Intent> resultHandler) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        try {
            // The code is drawn from 0 to Short.MAX_VALUE - 1, so it fits in 16 bits and never
            // equals -1, the "no request" marker.
            int n = new Random().nextInt(Short.MAX_VALUE);
            // Only one request is tracked: a second call replaces the code and handler, and the
            // result of the first is then ignored.
            pendingRequestCode = n;
            pendingResultCallback = resultHandler;
            startForResult.accept(this, n);
        } catch (Exception e) {
            pendingRequestCode = -1;
            pendingResultCallback = null;
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }

    /**
     * Reports errors of this fragment through {@link ErrorHandler}
     */
    protected final ErrorHandler errorReporter = new ErrorHandler();

    /**
     * @param e exception which occurs on fragment action execution
     */
    public void logError(Throwable e) {
        errorReporter.handle(getContext(), e);
    }

    public Fragment getChildFragment() {
        return childFragment;
    }

    /**
     * updates navigation to reflect the state of current fragment and possibly binds it to  controller
     */
    public void updateNavigation() {
        attachToNavigator();
    }

    /**
     * Hook to configure the error reporter of this fragment
     *
     * @param helper instance to be configured by current fragment
     */
    protected void configureErrorReporter(ErrorHandler helper) {
    }

    /**
     * binds this instance to {@link FabController#bind(BaseFragment, FabController.FabOptions)}
     */
    public void attachToNavigator() {
        // Null when the host is not a BaseActivity; then nothing is bound.
        FabController navigator = getNavigator();
        if (navigator != null)
            navigator.bind(this, navigationState);
    }

    /**
     * Hook to configure the floating action button options of this fragment
     */
    protected void configureNavigation(FabController.FabOptions navigator) {

    }

    /**
     * Hook to restore state from the saved instance state
     */
    public void restoreState(Bundle inState) {

    }

    /**
     * Sets {@code child} fragment for current fragment.
     */
    public void setChildFragment(Fragment fragment) {
        childFragment = fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getChildFragment() == null) { // change title only for non-child (primary) fragments
            applyTitle();
            updateNavigation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored.
        if (requestCode != pendingRequestCode)
            return;
        // Reset before the handler runs, so a repeated delivery with the same code is dropped.
        pendingRequestCode = -1;
        io.reactivex.functions.BiConsumer<Integer, Intent> pendingCallback = pendingResultCallback;
        if (pendingCallback != null) {
            try {
                pendingCallback.accept(resultCode, data);
            } catch (Exception e) {
                logError(e);
            }

          pendingResultCallback = null;
        }
    }

}
