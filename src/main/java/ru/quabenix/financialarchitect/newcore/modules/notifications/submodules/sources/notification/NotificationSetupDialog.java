/*
 * Prompts the user to set up notification reading. run() shows nothing unless needsSetup() holds,
 * and either button records the configured flag in PreferenceStore before acting. The set-up
 * button opens the sender list screen and calls confirm(); the disable button switches
 * notifications off in the background and calls cancel(); cancelling the dialog calls succeed().
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.livedata.RunnableCompletableObserver;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

public class NotificationSetupDialog extends DialogAction {
    private final PreferenceStore preferences;
    private final AppWhitelistSource notificationSettings;

    public NotificationSetupDialog(Fragment fragment, PreferenceStore preferences,
        AppWhitelistSource notificationSettings) {
        super(fragment);
        this.preferences = preferences;
        this.notificationSettings = notificationSettings;
    }

    @Override
    public void run() {
        if (!needsSetup())
            return;

        AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getContext());
        builder.messageRes(R.string.set_up_push);
        builder.positiveButtonRes(R.string.set_up_button, (dialog, id) -> {
            markConfigured();
            Navigator.openNotificationSenderList(fragment);
            confirm();
        });
        builder.negativeButtonRes(R.string.disable_button, (dialog, id) -> {
            markConfigured();
            // Subscribing with an empty observer starts the disable, and cancel() runs without
            // waiting for its outcome.
            notificationSettings
                .setEnabledAsync(false)
                .subscribe(RunnableCompletableObserver.empty());
            cancel();
        });
        builder.setOnCancelListener(dialog -> succeed());
        builder.create().show();
    }

    public boolean isConfigured() {
        return preferences.getBoolean("messages__notification_configured", false);
    }

    public void markConfigured() {
        // Skips the write and commit when the flag is already true, so the repeated calls from
        // reload() do not rewrite preferences.
        if (isConfigured())
            return;
        preferences.putBoolean2("messages__notification_configured", true);
        preferences.commit();
    }

    public boolean needsSetup() {
        // True when setup has never been done, or when it has been done and notifications are
        // enabled but access is missing. For example, configured, enabled and no access gives
        // true; configured and disabled gives false.
        return !isConfigured() || (notificationSettings.isEnabled() && !notificationSettings.hasNotificationAccess());
    }
}
