/*
 * Settings screen for reading notifications: a header holds an enable switch and a foreground
 * switch, and the list below shows selectable apps whose checkboxes form the sender whitelist.
 * Enabling without notification access resets the switch and shows NotificationPermissionDialog;
 * confirming it sets awaitingPermissionReturn, and onResume then re-checks access and enables
 * notifications. Each change is written asynchronously through AppWhitelistSource or
 * NotificationSource and observed on this fragment, with failures passed to errorHandler. The
 * injected fields must be set before onPrepareAdapter or reload run, since both read them.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.NotificationSenderFilterItemBinding;
import ru.quabenix.financialarchitect.fragment.RecyclerFragment;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

public class NotificationSettingsFragment
    extends RecyclerFragment<AppInfo, NotificationSenderFilterItemBinding> {

    /**
     * Package-private so NotificationSettingsInjector can assign these three dependencies; they
     * stay null until injected.
     */
    AppWhitelistSource notificationSettings;
    NotificationSource notificationSource;
    PreferenceStore preferences;

    /**
     * Set by the permission dialog's confirm callback, and consumed once in onResume after the
     * user comes back from system settings.
     */
    private boolean awaitingPermissionReturn;
    private View messageBlock;
    private View foregroundBlock;
    private SwitchCompat enabledSwitch;
    private SwitchCompat foregroundSwitch;

    /**
     * Returns an empty Bundle; the screen takes no arguments.
     */
    public static Bundle createArguments() {
        Bundle args = new Bundle();
        return args;
    }

    private void showPermissionDialog() {
        // Shows the switch as off until access is granted. The switch listener then sees false
        // and, lacking access, does nothing, so this does not re-enter the dialog.
        enabledSwitch.setChecked(false);
        NotificationPermissionDialog dialog = new NotificationPermissionDialog(this, notificationSettings);
        dialog.setOnConfirm(() -> awaitingPermissionReturn = true);
        if (dialog.needsPermission())
            dialog.run();
    }

    private void loadSenderFilters() {
        // With notifications disabled, the list is emptied instead of loaded.
        if (!notificationSettings.isEnabled()) {
            getAdapter().replaceItems(new ArrayList<>());
            return;
        }

        SingleResultLiveData.create(notificationSettings.observeSelectableApps()).observe(this, result -> {
            if (!result.isSuccess()) {
                errorHandler.handle(getContext(), result.getError());
                return;
            }
            getAdapter().replaceItems(result.getValue());
        });
    }

    private void setNotificationsEnabled(boolean enabled) {
        // Header views are updated only after the write succeeds; on failure only the error is
        // reported.
        CompletableLiveData.create(notificationSettings.setEnabledAsync(enabled)).observe(this, result -> {
            if (!result.isSuccess()) {
                errorHandler.handle(getContext(), result.getError());
                return;
            }

            enabledSwitch.setChecked(enabled);
            messageBlock.setVisibility(enabled ? View.VISIBLE : View.GONE);
            foregroundBlock.setVisibility(enabled ? View.VISIBLE : View.GONE);
            // Foreground shows as on only while notifications are enabled. Disabling also turns
            // stored foreground mode off, and NotificationSource ignores a repeated call with the
            // value it already holds.
            foregroundSwitch.setChecked(enabled && notificationSource.getForeground());
            if (!enabled && notificationSource.getForeground())
                setForegroundMode(false);
            loadSenderFilters();
        });
    }

    private void setForegroundMode(boolean value) {
        CompletableLiveData.create(notificationSource.setForeground(value)).observe(this, result -> {
            if (!result.isSuccess()) {
                errorHandler.handle(getContext(), result.getError());
            }
        });
    }

    private void saveSenderFilters() {
        // The whole adapter list is saved on every checkbox change; each item carries its
        // selection, set through setSelected in bindViewHolder.
        CompletableLiveData.create(notificationSettings.saveWhitelistAsync(getAdapter().getItems())).observe(this, result -> {
            if (!result.isSuccess()) {
                errorHandler.handle(getContext(), result.getError());
            }
        });
    }

    @Override
    protected void bindViewHolder(ItemHolder<NotificationSenderFilterItemBinding> holder, AppInfo item) {
        final NotificationSenderFilterItemBinding view = holder.getBinding();
        view.icon.setImageDrawable(item.getIcon());
        view.title.setText(item.getLabel());
        // The listener is removed before setChecked so that rebinding a recycled holder does not
        // count the restored state as a user change and save the filters.
        view.checked.setOnCheckedChangeListener(null);
        view.checked.setChecked(item.isSelected());
        view.checked.setOnCheckedChangeListener((button, isChecked) -> {
            item.setSelected(isChecked);
            saveSenderFilters();
        });
    }

    @Override
    protected NotificationSenderFilterItemBinding createView(ViewGroup parent, int viewType) {
        return NotificationSenderFilterItemBinding.inflate(getLayoutInflater(), parent, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once per confirmed dialog. If the user came back without granting access, nothing
        // is enabled and the switch stays off.
        if (awaitingPermissionReturn) {
            awaitingPermissionReturn = false;
            if (notificationSettings.hasNotificationAccess())
                setNotificationsEnabled(true);
        }
    }

    @Override
    public void reload() {
        super.reload();
        // Opening this screen counts as configuring, so NotificationSetupDialog.needsSetup() no
        // longer returns true merely for being unconfigured.
        new NotificationSetupDialog(this, preferences, notificationSettings).markConfigured();
        if (!notificationSettings.isEnabled())
            return;
        // When notifications are enabled but access is missing, the user is prompted again instead
        // of the list being loaded.
        if (notificationSettings.hasNotificationAccess())
            loadSenderFilters();
        else
            showPermissionDialog();
    }

    @Override
    protected void onPrepareAdapter() {
        View header = View.inflate(getContext(), R.layout.notifications__notification_sender_filter_header, null);
        addHeader(header);

        messageBlock = header.findViewById(R.id.message);
        enabledSwitch = header.findViewById(R.id.enabled);
        foregroundBlock = header.findViewById(R.id.foreground_block);
        // Both conditions must hold: a screen that is enabled in settings but lacks access shows
        // the switch off and hides the message and foreground blocks.
        boolean isSetup = notificationSettings.isEnabled() && notificationSettings.hasNotificationAccess();
        messageBlock.setVisibility(isSetup ? View.VISIBLE : View.GONE);
        enabledSwitch.setChecked(isSetup);
        foregroundSwitch = header.findViewById(R.id.foreground);
        foregroundBlock.setVisibility(isSetup ? View.VISIBLE : View.GONE);
        // Reflects the stored foreground flag even while its block is hidden.
        foregroundSwitch.setChecked(notificationSource.getForeground());
        // Listeners are attached after the initial setChecked calls, so restoring the header
        // writes nothing. With access, any toggle is persisted; without it, checking prompts for
        // permission and unchecking does nothing.
        enabledSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            if (notificationSettings.hasNotificationAccess())
                setNotificationsEnabled(isChecked);
            else if (isChecked)
                showPermissionDialog();
        });
        foregroundSwitch.setOnCheckedChangeListener((button, isChecked) ->
            setForegroundMode(isChecked));
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
        startInteraction(R.string.push_settings);
    }
}
