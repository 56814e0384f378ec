/*
 * A dialog action that asks the user to confirm a subscription partnership. run loads the
 * subscription through the PartnershipConfirmer, then shows a dialog naming the owner's login, and
 * the chosen button sends Enabled or Disabled back. A progress dialog is shown around both the
 * load and the reply.
 */
package ru.quabenix.financialarchitect.subscription2;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.subscription.model.Subscription;
import ru.quabenix.financialarchitect.subscription.model.SubscriptionState;
import ru.quabenix.financialarchitect.subscription.service.PartnershipConfirmer;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class SubscriptionStatusPresenter extends DialogAction {
    private final PartnershipConfirmer manager;

    public SubscriptionStatusPresenter(Fragment fragment, PartnershipConfirmer manager) {
        super(fragment);
        this.manager = manager;
    }

    private void updateStatus(SubscriptionState state) {
        UiHelper.showProgress(fragment.getContext());
        // Each button press starts a new confirmPartnership call, observed with the fragment's
        // lifecycle.
        manager
                .confirmPartnership(state)
                .observe(fragment, result -> {
                    UiHelper.dismissProgress();

                    if(!result.isSuccess())
                        fail(result.getError());

                    confirm();
                });
    }

    private void showConfirmDialog(Subscription subscription) {
        String login = subscription.getOwnerLogin();
        AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getContext());

        builder.titleRes(R.string.subscription__confirm_title);
        // The owner login fills the message's format argument.
        builder.message(fragment.getString(R.string.subscription__confirm_message, login));
        // Not cancelable, so the user has to answer with one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.subscription__confirm, (dialog, which) -> updateStatus(SubscriptionState.Enabled));
        builder.setNegativeButton(R.string.subscription__reject, (dialog, which) -> updateStatus(SubscriptionState.Disabled));
        builder.show();
    }

    @Override
    public void run() {
        UiHelper.showProgress(fragment.getContext());
        manager
                .getSubscriptionStream()
                .observe(fragment, result -> {
                    UiHelper.dismissProgress();

                    // On a failed load no dialog is shown, and the error goes to fail.
                    if(!result.isSuccess()) {
                        fail(result.getError());
                        return;
                    }

                    showConfirmDialog(result.getValue());
                });
    }
}
