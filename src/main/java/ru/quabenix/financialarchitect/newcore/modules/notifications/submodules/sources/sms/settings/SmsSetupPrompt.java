/*
 * Shows a one-time dialog that asks the user to set up SMS filtering. A boolean in PreferenceStore
 * records that the question has been answered. Choosing set up opens the sender list, and choosing
 * disable turns SMS filtering off. Both choices mark the flag. Dismissing the dialog reports
 * success without marking it, so the prompt can show again.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.settings;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.livedata.RunnableCompletableObserver;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsSource;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

public class SmsSetupPrompt extends DialogAction {
    private final PreferenceStore prefs;
    private final SmsSource smsFilter;

    public SmsSetupPrompt(Fragment fragment, PreferenceStore prefs, SmsSource smsFilter) {
        super(fragment);
        this.prefs = prefs;
        this.smsFilter = smsFilter;
    }

    public boolean isConfigured() {
        return prefs.getBoolean("messages__sms_configured", false);
    }

    /**
     * The early return avoids a write and commit when the flag is already set.
     */
    public void markConfigured() {
        if (isConfigured()) {
            return;
        }

        prefs.putBoolean2("messages__sms_configured", Boolean.TRUE);
        prefs.commit();
    }

    public boolean shouldPrompt() {
        // Prompts when setup was never done, or when filtering is on but the SMS permission is
        // missing.
        return !isConfigured() || (smsFilter.isEnabled() && !smsFilter.hasPermission());
    }

    @Override
    public void run() {
        if (!shouldPrompt()) {
            return;
        }

        final AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getContext());
        builder.messageRes(R.string.set_up_sms);
        builder.positiveButtonRes(R.string.set_up_button, (d, w) -> {
            markConfigured();
            Navigator.openSmsSenderList(fragment);
            confirm();
        });
        builder.negativeButtonRes(R.string.disable_button, (d, w) -> {
            markConfigured();
            // The completion is not awaited. cancel() is called right after the request starts,
            // and its outcome is ignored.
            smsFilter.setEnabled(false)
                    .subscribe(RunnableCompletableObserver.empty());
            cancel();
        });
        // Cancelling by back or by tapping outside counts as success but leaves the configured
        // flag unset.
        builder.setOnCancelListener(dialog -> succeed());

        builder.create().show();
    }
}
