/*
 * Shows a settings screen with a switch that turns SMS filtering on or off and a list of SMS
 * senders that the user can tick or untick. The switch's state, the SMS permission and the enabled
 * flag held by SmsSource together decide whether the sender list is shown and loaded. Turning the
 * switch on without the permission first asks for it, and filtering is turned on only from the
 * permission callback. Each change to the switch or to a sender's tick is saved through SmsSource,
 * and the header views are updated only after that save succeeds. Failures go to errorHandler.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.fragment.RecyclerFragment;
import ru.quabenix.financialarchitect.common.PermissionHelper;
import ru.quabenix.financialarchitect.binding.SmsSenderFilterItemBinding;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsSender;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsSource;
import ru.quabenix.financialarchitect.data.SmsPermissions;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

public class SmsFilterSettingsFragment extends RecyclerFragment<SmsSender, SmsSenderFilterItemBinding> {
    /**
     * Set from outside through SmsFilterSettingsInjector, as is prefs. Both are read without null
     * checks, so they must be set before reload or onPrepareAdapter runs.
     */
    SmsSource smsFilter;
    PreferenceStore prefs;

    private PermissionHelper permissions;

    /**
     * The part of the header that is visible only while filtering is both enabled and permitted.
     */
    private View filterView;
    private SwitchCompat enabledSwitch;

    public static Bundle newInstance() {
        return new Bundle();
    }

    @Override
    protected void bindViewHolder(ItemHolder<SmsSenderFilterItemBinding> holder, final SmsSender item) {
        // The listener is cleared before setChecked. Otherwise a recycled holder's old listener
        // would fire for the new item's state and save the list for no reason.
        final SmsSenderFilterItemBinding binding = holder.getBinding();
        binding.title.setText(item.getAddress());
        binding.checked.setOnCheckedChangeListener(null);
        binding.checked.setChecked(item.isSelected());
        // A tick changes the item in place and then saves the whole adapter list, not just this
        // sender.
        binding.checked.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setSelected(isChecked);
            pushSenders();
        });
    }

    @Override
    protected SmsSenderFilterItemBinding createView(ViewGroup parent, int viewType) {
        return SmsSenderFilterItemBinding.inflate(getLayoutInflater(), parent, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Hands the result to PermissionHelper, which runs the callback that requestSmsPermission
        // registered.
        this.permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void reload() {
        super.reload();

        // Opening this screen counts as having seen the SMS setup prompt. markConfigured writes
        // the flag only the first time.
        final SmsSetupPrompt setupPrompt = new SmsSetupPrompt(this, prefs, smsFilter);
        setupPrompt.markConfigured();

        // While filtering is off, the list is left as it is and no permission is requested.
        if (!smsFilter.isEnabled()) {
            return;
        }
        if (smsFilter.hasPermission()) {
            loadSenders();
        } else {
            requestSmsPermission();
        }
    }

    @Override
    protected void onPrepareAdapter() {
        // The switch and the filter view live in a list header, so they exist only after this
        // method runs. requestSmsPermission and setFilterEnabled depend on that.
        final View header = View.inflate(getContext(), R.layout.notifications__sms_sender_filter_header, null);
        addHeader(header);

        filterView = header.findViewById(R.id.message);
        enabledSwitch = header.findViewById(R.id.enabled);

        // With the flag on but the permission revoked, the screen shows filtering as off.
        final boolean enabled = smsFilter.isEnabled() && smsFilter.hasPermission();
        filterView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        enabledSwitch.setChecked(enabled);
        // With the permission, every toggle is saved. Without it, only turning the switch on does
        // anything: it asks for permission. Turning it off does nothing, because nothing is
        // enabled in a way that matters.
        enabledSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (smsFilter.hasPermission()) {
                setFilterEnabled(isChecked);
            } else if (isChecked) {
                requestSmsPermission();
            }
        });
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        startInteraction(R.string.sms_settings);
        // Built here, so it exists before reload or a permission result can use it.
        permissions = SmsPermissions.buildSmsPermissions(this);
    }

    private void requestSmsPermission() {
        // The switch is reset to off until the permission flow finishes. The listener fires with
        // false, and without the permission it does nothing.
        enabledSwitch.setChecked(false);
        permissions.setCallback(granted -> setFilterEnabled(true));
        permissions.checkAndRequest();
    }

    private void loadSenders() {
        if (!smsFilter.isEnabled()) {
            // Disabling empties the list, so no stale senders stay visible.
            getAdapter().replaceItems(new ArrayList<>());
            return;
        }

        // The result is observed against the fragment's lifecycle. On failure the current list is
        // kept.
        SingleResultLiveData.create(smsFilter.observeSenders())
                .observe(this, result -> {
                    if (!result.isSuccess()) {
                        errorHandler.handle(getContext(), result.getError());
                        return;
                    }

                    getAdapter().replaceItems(result.getValue());
                });
    }

    private void setFilterEnabled(boolean enabled) {
        // The switch and the filter view change only after the new state is saved. On failure the
        // switch stays where the user left it. loadSenders then either fills the list or clears
        // it.
        CompletableLiveData.create(smsFilter.setEnabled(enabled))
                .observe(this, result -> {
                    if (!result.isSuccess()) {
                        errorHandler.handle(getContext(), result.getError());
                        return;
                    }

                    enabledSwitch.setChecked(enabled);
                    filterView.setVisibility(enabled ? View.VISIBLE : View.GONE);
                    loadSenders();
                });
    }

    private void pushSenders() {
        // Saves every sender in the adapter at once. A failure is only reported, and the ticks
        // shown on screen are not rolled back.
        CompletableLiveData.create(smsFilter.saveSenders(getAdapter().getItems()))
                .observe(this, result -> {
                    if (!result.isSuccess()) {
                        errorHandler.handle(getContext(), result.getError());
                    }
                });
    }
}
