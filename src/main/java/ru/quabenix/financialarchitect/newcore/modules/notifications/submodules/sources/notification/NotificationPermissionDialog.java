/*
 * Asks the user for notification-listener access before notifications can be read. run() does
 * nothing when AppWhitelistSource already reports access. Otherwise it shows an alert: the allow
 * button opens the system listener settings and then calls confirm(), while deny or dismissal call
 * succeed().
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.dialogs.DialogAction;

public class NotificationPermissionDialog extends DialogAction {
    /**
     * Used only for hasNotificationAccess(), both in run() and in needsPermission().
     */
    private final AppWhitelistSource notificationSettings;

    public NotificationPermissionDialog(Fragment fragment, AppWhitelistSource notificationSettings) {
        super(fragment);
        this.notificationSettings = notificationSettings;
    }

    private void openListenerSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // These three flags start the settings screen as a new task and keep it out of history and
        // out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        fragment.startActivity(intent);
    }

    @Override
    public void run() {
        // Returns early when access is already granted, so callers may call run() without checking
        // first.
        if (!needsPermission())
            return;

        AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getContext());
        builder.messageRes(R.string.push_permission);
        builder.positiveButtonRes(R.string.allow_button, (dialog, id) -> {
            openListenerSettings();
            confirm();
        });
        builder.negativeButtonRes(R.string.deny_button, (dialog, id) -> {
            succeed();
        });
        builder.onDismiss(dialog -> succeed());
        builder.create().show();
    }

    public boolean needsPermission() {
        return !notificationSettings.hasNotificationAccess();
    }
}
