/*
 * Shows the account e-mail, subscription state, paid-until date and last sync time, and runs the
 * subscription and device sync. onPrepare wires LiveData from the auth, subscription, sync and
 * interaction services into the binding. loadSubscription chains the two syncs behind a progress
 * dialog, and the menu entry runs the same chain after reloading plans. Interactions from
 * InteractionService are shown one at a time as dialogs, and most of them call loadSubscription
 * again on confirm.
 */
package ru.quabenix.financialarchitect.subscription2;

import android.accounts.Account;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import java.util.Date;
import java.util.concurrent.TimeoutException;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.ProAccountFormBinding;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.ui.widget.SyncSettingsBanner;
import ru.quabenix.financialarchitect.core.error.ErrorHandler;
import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.core.features.subscription.data.repository.SubscriptionRepository;
import ru.quabenix.financialarchitect.subscription.model.Subscription;
import ru.quabenix.financialarchitect.subscription.model.SubscriptionState;
import ru.quabenix.financialarchitect.subscription.service.PartnershipConfirmer;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionService;
import ru.quabenix.financialarchitect.sync.dialog.ChooseDataDialog;
import ru.quabenix.financialarchitect.sync.dialog.ChooseDeviceDialog;
import ru.quabenix.financialarchitect.sync.dialog.SyncServiceErrorDialog;
import ru.quabenix.financialarchitect.sync.dialog.SyncWaitDialog;
import ru.quabenix.financialarchitect.sync.model.SyncState;
import ru.quabenix.financialarchitect.sync2.MultipleDeviceConflict;
import ru.quabenix.financialarchitect.sync2.ServerVsLocalResolver;
import ru.quabenix.financialarchitect.sync2.SyncPerformer;
import ru.quabenix.financialarchitect.sync2.SyncService;
import ru.quabenix.financialarchitect.interaction.Interaction;
import ru.quabenix.financialarchitect.interaction.InteractionService;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableLiveData;
import ru.quabenix.financialarchitect.livedata.VoidResult;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class SubscriptionSettingsFragment extends BindingFragment<ProAccountFormBinding> {
    /**
     * These fields are non-private so they can be set from outside the class; nothing here assigns
     * them.
     */
    SubscriptionService subscriptionProvider;
    AuthService billing;
    SyncSettingsBanner.Factory billingBuilder;
    SyncService statusRepository;
    SubscriptionRepository repository;
    InteractionService purchaseRepository;
    DeviceInfo retryAction;

    /**
     * The interaction whose dialog is open, or null. While it is non-null, new interactions from
     * observeEnabled are ignored.
     */
    private Interaction pendingAction = null;
    /**
     * True from a menu-triggered sync until its result arrives. It adds the plan reload and allows
     * SyncPerformer interactions to show a wait dialog.
     */
    private boolean syncing = false;

    private void onSyncRequested() {
        syncing = true;
        loadSubscription();
    }

    private void loadSubscription() {
        UiHelper.showProgress(getContext());
        // andThen starts the device sync only after the subscription sync completes; an error in
        // either one skips the rest and reaches the observer as a failed result.
        io.reactivex.Completable subscriptionLoader = subscriptionProvider
                .requestSync()
                .andThen(statusRepository.getSyncRequestHandler().requestSync());

        // A manual sync reloads the plans before syncing the subscription
        io.reactivex.Completable loader = syncing
                ? repository.getPlansWithCache().flatMapCompletable(plans -> subscriptionLoader)
                : subscriptionLoader;

        LiveData<VoidResult> liveData = CompletableLiveData.create(loader);
        liveData.observe(this, result -> {
            UiHelper.dismissProgress();
            // Reset on success and on failure alike, so a later automatic reload does not reload
            // the plans.
            syncing = false;

            if(!result.isSuccess())
                handleError(result.getError());
        });
    }

    public static Bundle createArguments() {
        return new Bundle();
    }

    private void showPendingAction(Interaction action) {
        pendingAction = action;

        // Each dialog runs this through setBeforeStart. It clears pendingAction so the next
        // interaction can be accepted, and it hides the progress dialog.
        Runnable finish = () -> {
            pendingAction = null;
            UiHelper.dismissProgress();
        };

        // The checks run in this order, and the first matching type returns. The partnership, data
        // and device dialogs call loadSubscription on confirm; the wait dialog has no confirm
        // hook.
        if(pendingAction instanceof PartnershipConfirmer) {
            DialogAction action1
                    = new SubscriptionStatusPresenter(this, (PartnershipConfirmer) pendingAction);
            action1.setErrorHandler(this::handleError);
            action1.setBeforeStart(finish);
            action1.setOnConfirm(this::loadSubscription);
            action1.run();
            return;
        }

        if(pendingAction instanceof ServerVsLocalResolver) {
            DialogAction action1
                    = new ChooseDataDialog(this, (ServerVsLocalResolver) pendingAction);
            action1.setErrorHandler(this::handleError);
            action1.setOnConfirm(this::loadSubscription);
            action1.setBeforeStart(finish);
            action1.run();
            return;
        }

        if(pendingAction instanceof MultipleDeviceConflict) {
            DialogAction action1
                    = new ChooseDeviceDialog(this, (MultipleDeviceConflict) pendingAction);
            action1.setErrorHandler(this::handleError);
            action1.setOnConfirm(this::loadSubscription);
            action1.setBeforeStart(finish);
            action1.run();
            return;
        }

        // A SyncPerformer gets a wait dialog only during a menu-triggered sync; at other times it
        // falls through.
        if(syncing && pendingAction instanceof SyncPerformer) {
            DialogAction action1
                    = new SyncWaitDialog(this, (SyncPerformer) action);
            action1.setErrorHandler(this::handleError);
            action1.setBeforeStart(finish);
            action1.run();
            return;
        }

        // No dialog matched, so the slot is freed right away; otherwise this interaction would
        // block every later one.
        pendingAction = null;
    }

    @Override
    protected void configureOptionsMenu(OptionsMenu options) {
        MenuEntry syncNow = new MenuEntry(options, "syncNow");
        syncNow.setTitleRes(R.string.pro_account);
        syncNow.setIconRes(R.drawable.ic_sync_white_24px);
        syncNow.setAction(this::onSyncRequested);
    }

    @Override
    protected void configureErrorHandler(ErrorHandler handler) {
        // A TimeoutException opens SyncServiceErrorDialog, which is given the DeviceInfo held in
        // retryAction.
        handler.register(TimeoutException.class, e -> {
            new SyncServiceErrorDialog(this, retryAction).run();
            return true;
        });
    }

    @Override
    public void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);
        startInteraction(R.string.pro_account);

        ProAccountFormBinding binding = getBinding();

        ObservableLiveData.from(billing.observeAccount()).observe(this, result -> {
            if(!result.isSuccess()) {
                handleError(result.getError());
                return;
            }

            // A null value leaves the e-mail field unchanged; otherwise the account's name is
            // shown.
            if(result.getValue() != null)
                binding.email.setText(((Account) result.getValue()).name);
        });

        subscriptionProvider.getSubscriptionLiveData().observe(this, result -> {
            if(!result.isSuccess()) {
                handleError(result.getError());
                return;
            }

            Subscription status = result.getValue();

            binding.state.setText(SubscriptionStateFormatter.getStateText(getContext(), status.getState()));

            Date paidTill = status.getPaidTill();
            // A null date shows the none string instead of a formatted date.
            binding.paidTill.setText(paidTill == null
                    ? getString(R.string.none)
                    : DateUtils.formatDateTime(paidTill));

            UiHelper.dismissProgress();

            // Each update that reports Enabled starts loadSubscription again.
            if(status.getState().equals(SubscriptionState.Enabled))
                loadSubscription();
        });

        // The empty observer keeps the watcher LiveData observed for this fragment's lifecycle;
        // its results are not used.
        subscriptionProvider
                .registerWatcher()
                .observe(this, result -> { });

        statusRepository.observeDeviceState().observe(this, result -> {
            if(!result.isSuccess()) {
                handleError(result.getError());
                return;
            }

            SyncState state = result.getValue();
            // Updates during a sync are skipped, so the label and the progress dialog change only
            // after a sync has finished.
            if (state.isSyncInProgress())
                return;

            Date syncDate = state.getSyncTime();
            binding.syncTime.setText(syncDate == null
                    ? getString(R.string.none)
                    : DateUtils.formatDateTime(syncDate));

            // Progress is hidden only when a sync time exists; when there is none, it stays up.
            if (syncDate != null)
                UiHelper.dismissProgress();
        });

        purchaseRepository.observeEnabled().observe(this, result -> {
            // Failed results, and results that arrive while a dialog is open, are dropped rather
            // than queued.
            if(result.isSuccess() && pendingAction == null) {
                showPendingAction(result.getValue());
            }
        });
    }

    @Override
    protected ProAccountFormBinding createBinding() {
        ProAccountFormBinding binding = ProAccountFormBinding.inflate(getLayoutInflater());

        // Placeholders: Disabled state and the none string for both dates, until the LiveData in
        // onPrepare emits.
        binding.state.setText(SubscriptionStateFormatter.getStateText(getContext(), SubscriptionState.Disabled));
        binding.paidTill.setText(R.string.none);
        binding.syncTime.setText(R.string.none);

        SyncSettingsBanner banner = billingBuilder.create(getContext());
        banner.show();

        // Index 0 puts the banner above the form's other children.
        binding.getRoot().addView(banner, 0);

        return binding;
    }
}
