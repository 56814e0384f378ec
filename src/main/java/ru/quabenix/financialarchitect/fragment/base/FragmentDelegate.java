/*
 * Per-fragment helper used by the base fragments to keep a screen title, fab options, a child
 * fragment reference and one pending activity-result request. setTitle and setTitleRes only store
 * the title; restoreTitle applies it to the host's support action bar. refreshScreen hands the fab
 * options to the controller of a BaseActivity host, and reportError logs an error and shows it
 * when a context exists. launchForResult picks a random request code, stores the callback and runs
 * the launcher; onActivityResult runs that callback only for a matching code.
 */
package ru.quabenix.financialarchitect.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import io.reactivex.functions.BiConsumer;

import java.io.IOException;
import java.util.Random;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.util.ErrorReporter;
import ru.quabenix.financialarchitect.view.FabController;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.ui.BaseActivity;

public class FragmentDelegate {
    /**
     * One FabOptions per delegate: subclasses get it in onViewStateReady, and refreshScreen hands
     * the same object to the controller.
     */
    private final FabController.FabOptions activityState = new FabController.FabOptions();
    private final Fragment fragment;
    /**
     * Changed only through the package-private setChildFragment; the base fragments skip title and
     * refresh while it is non-null.
     */
    private Fragment childFragment = null;
    private String title = null;
    // -1 while no activity result is awaited
    private int requestCode = -1;
    /**
     * Callback for the pending request; cleared when a launch fails or a result has been handled
     * without a new launch.
     */
    private BiConsumer<Integer, Intent> resultCallback;

    public FragmentDelegate(Fragment owner) {
        fragment = owner;
    }

    public void finishHost() {
        Activity activity = getHostActivity();
        // A detached fragment has no activity to finish, so nothing happens.
        if (activity == null) {
            return;
        }

        activity.finish();
    }

    public FabController.FabOptions getActivityState() {
        return activityState;
    }

    public Fragment getChildFragment() {
        return childFragment;
    }

    public void refreshScreen() {
        FabController screen = getHostScreen();
        if (screen != null) {
            // Hosts other than BaseActivity have no controller, so nothing is bound.
            screen.bind(fragment, activityState);
        }
    }

    public void restoreTitle() {
        androidx.appcompat.app.ActionBar actionBar = getToolbarActionBar();
        // With no stored title, or no action bar, the current toolbar title is left as it is.
        if (actionBar == null || this.title == null) {
            return;
        }

        actionBar.setTitle(title);
    }

    public void reportError(Throwable error) {
        // Every error is logged; it is shown to the user only when the fragment still has a
        // context.
        AppLogger.logException(error);

        Context context = getHostContext();
        if (context == null) {
            return;
        }

        ErrorReporter.showError(context, error);
    }

    void setChildFragment(Fragment childFragment) {
        this.childFragment = childFragment;
    }

    private androidx.appcompat.app.ActionBar getToolbarActionBar() {
        // The host activity must be an AppCompatActivity, or this cast throws.
        AppCompatActivity activity = (AppCompatActivity) getHostActivity();
        if (activity == null) {
            return null;
        }

        androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
        // When the activity has no support action bar yet, its R.id.toolbar view is installed as
        // one with the home and up button turned on.
        if (actionBar == null) {
            activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
            actionBar = activity.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        return actionBar;
    }

    private Activity getHostActivity() {
        Fragment ownerFragment = getAttachedFragment();
        if (ownerFragment == null) {
            return null;
        }

        return ownerFragment.getActivity();
    }

    private Fragment getAttachedFragment() {
        // Returns the fragment only when isAdded() or isVisible() holds; otherwise callers skip the activity.
        if (fragment == null || (!fragment.isAdded() && !fragment.isVisible())) {
            return null;
        }

        return fragment;
    }

    private Context getHostContext() {
        // Unlike getHostActivity, this skips the attached check and asks the fragment for its
        // context directly.
        return fragment.getContext();
    }

    private FabController getHostScreen() {
        Activity activity = fragment.getActivity();
        if (!(activity instanceof BaseActivity)) {
            return null;
        }

        return ((BaseActivity) activity).getFloatingActionHelper();
    }

    public void setTitleRes(int titleRes) {
        // Resolves the string at once through the fragment, so the fragment must be attached to a
        // context here.
        setTitle(fragment.getString(titleRes));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void launchForResult(BiConsumer<Fragment, Integer> fragmentLauncher, BiConsumer<Integer, Intent> callback)
            throws IOException, Category.CreditCardInUseException, Category.RecordInUseException,
            Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException,
            ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException,
            CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException,
            PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        try {
            // nextInt(Short.MAX_VALUE) yields 0 to 32766, never -1, and fits in 16 bits; a new
            // launch replaces any earlier pending request and callback.
            this.requestCode = new Random().nextInt(Short.MAX_VALUE);
            resultCallback = callback;

            fragmentLauncher.accept(fragment, requestCode);
        } catch (Exception error) {
            // After a failed launch no request is pending, so no later result can match.
            requestCode = -1;
            resultCallback = null;

            // Unchecked exceptions pass through unchanged; checked ones are wrapped in a
            // RuntimeException.
            throw error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
        }
    }

    public void onActivityResult(int requestCode, int result, Intent data) {
        // Results whose code differs from the pending one are ignored.
        if (requestCode != this.requestCode) {
            return;
        }

        // Reset before the callback runs, so the callback may start a new request.
        this.requestCode = -1;

        if (resultCallback != null) {
            try {
                resultCallback.accept(result, data);
            } catch (Exception error) {
                // Callback failures are reported rather than thrown back to the caller.
                reportError(error);
            }

            // If the callback started a new launch, say with code 1234, requestCode is no longer
            // -1 and the new callback is kept; otherwise the callback is cleared.
            if (this.requestCode == -1) {
                resultCallback = null;
            }
        }
    }
}
