/*
 * Shows a list of app settings, where each row either runs an action when tapped or flips a
 * switch. The rows are built once into a cached list on first start, with a sync entry only when
 * the access-control check allows it. An adapter renders the rows by inflating one view per item.
 * The timezone switch asks for confirmation, then saves or clears the offset in both stores and
 * restarts the app.
 */
package ru.quabenix.financialarchitect.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.AmountCalculatorKeyboardView;
import ru.quabenix.financialarchitect.timezone.TimezoneOffsets;
import ru.quabenix.financialarchitect.di.Injectable;
import ru.quabenix.financialarchitect.livedata.SingleLiveData;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class SettingsFragment extends ListFragment implements Injectable {

    /**
     * Filled lazily by buildItems and never cleared, so later calls return the same items; adapter
     * positions and click positions both index into it.
     */
    private final List<SettingsItem> items = new ArrayList<>();
    /**
     * Kept separately so toggleTimezoneFix can reset this row's switch before showing the dialog.
     */
    private SwitchItem timezoneItem;

    /**
     * Must be non-null when buildItems runs, since it decides whether the sync row appears.
     */
    AccessControlService featureToggles;

    /**
     * Its current offset decides the timezone switch state, and its latest offset is fetched when
     * the fix is enabled.
     */
    TimezoneOffsets timezoneStore;

    private void setupAdapter() {
        buildItems();
        // getItem and getItemId return placeholders; clicks reach the items through
        // buildItems().get(position) instead of through the adapter.
        setListAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public String getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a fresh row on every call without reusing convertView, and for switch
                // rows rebinds the item to the newly created Switch.
                return createItemView(items.get(position));
            }
        });
    }

    /**
     * Receives the state the user asked for; nothing is stored until the dialog's listener runs,
     * and both branches end by restarting the app through DeviceInfo.
     */
    private void toggleTimezoneFix(boolean checked) {
        final Context context = getContext();
        // Keep the previous switch state until the user confirms the change
        timezoneItem.setSwitchChecked(!checked);

        int messageId;
        DialogInterface.OnClickListener listener;

        // Turning the fix off clears the offset to null in the timezone store and in DeviceInfo
        // before the restart.
        if (!checked) {
            messageId = R.string.timezone_fix_disable;
            listener = (dialog, which) -> {
                timezoneStore.saveOffset(null);
                DeviceInfo info = DeviceInfo.getInstance(context);
                info.setCustomOffset(null);
                info.restartApp(getActivity());
            };

        } else {
            messageId = R.string.timezone_fix_enable;
            listener = (dialog, which) -> {
                // The progress indicator stays up until the latest offset arrives; the observer is
                // tied to this fragment's lifecycle.
                UiHelper.showProgress(context);
                SingleLiveData.create(timezoneStore.latestOffset())
                        .observe(SettingsFragment.this, result -> {
                    UiHelper.dismissProgress();
                    // The fetched value is written to both stores, the same pair the disable path
                    // clears.
                    timezoneStore.saveOffset(result.getValue());
                    DeviceInfo info = DeviceInfo.getInstance(context);
                    info.setCustomOffset(result.getValue());
                    info.restartApp(getActivity());
                });
            };
        }
        AlertDialogBuilder.showResourceDialog(context, R.string.timezone_fix_title, messageId, listener);
    }

    public SettingsFragment() {
    }

    public static Bundle newArguments() {
        Bundle args = new Bundle();
        return args;
    }

    /**
     * Returns early once the list is filled, so rows are created only on the first call; onStart
     * and onListItemClick both rely on that. The order here is the order shown on screen.
     */
    private List<SettingsItem> buildItems() {
        if (!items.isEmpty()) return items;

        items.add(new SettingsItem(getResources().getString(R.string.language),
                () -> new LanguageDialog(this, DeviceInfo.getInstance(getContext())).run(),
                R.drawable.ic_language_black_24px));

        items.add(new SettingsItem(getResources().getString(R.string.screen_orientation_title),
                () -> new ScreenOrientationDialog(this, DeviceInfo.getInstance(getContext())).run(),
                R.drawable.baseline_screen_rotation_24px));

        // The checked state is read from the keyboard preference each time it is needed, and a
        // toggle writes the new value straight back.
        items.add(new SwitchItem(getResources().getString(R.string.calulatorKeyboard),
                () -> AmountCalculatorKeyboardView.isCalculatorKeyboardEnabled(getContext()),
                checked -> AmountCalculatorKeyboardView.setCalculatorKeyboardEnabled(getContext(), checked),
                R.drawable.baseline_keyboard_24px));

        items.add(new SettingsItem(getResources().getString(R.string.color_scheme),
                () -> new ColorSchemeDialog(this, DeviceInfo.getInstance(getContext())).run(),
                R.drawable.palette_white_24dp));

        items.add(new SettingsItem(getResources().getString(R.string.dark_theme_title),
                () -> new DarkThemeDialog(this, DeviceInfo.getInstance(getContext())).run(),
                R.drawable.brightness_3));

        // The sync row is added only when the permission check passes; when it is absent, the
        // timezone row sits one position earlier.
        if (featureToggles.hasPermission("sync-data")) {
            items.add(new SettingsItem(getResources().getString(R.string.sync_settings),
                    () -> Navigator.openSyncSettings(SettingsFragment.this),
                    R.drawable.ic_sync_white_24px));
        }

        // The switch is checked while a current offset is stored, and toggles go through
        // toggleTimezoneFix for confirmation.
        timezoneItem = new SwitchItem(getResources().getString(R.string.timezone_fix_title),
                () -> timezoneStore.currentOffset() != null,
                this::toggleTimezoneFix, R.drawable.baseline_access_time_24);
        items.add(timezoneItem);

        return items;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start; the adapter is recreated each time, but the cached items are
        // reused.
        setupAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UiHelper.setFragmentTitleRes(this, R.string.settings);
        // Removes the ListView's row dividers.
        getListView().setDivider(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // For a plain item this runs its action; for a SwitchItem it asks the callback for the
        // opposite of the supplier's current state.
        buildItems().get(position).runAction();
    }

    public View createItemView(SettingsItem settingsItem) {
        Context context = getContext();
        View view;
        // Switch rows use the switch layout, take their initial state from the supplier and
        // forward user changes to dispatchToggle.
        if (settingsItem instanceof SwitchItem) {
            view = View.inflate(context, R.layout.more_features_switch_item, null);
            Switch switchView = view.findViewById(R.id.checkbox);
            switchView.setText(settingsItem.getTitle());
            final SwitchItem switchItem = (SwitchItem) settingsItem;
            // Attached before setChecked, so the item can later change this row's switch through
            // setSwitchChecked.
            switchItem.setSwitch(switchView);
            switchView.setChecked(switchItem.isChecked());
            switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                switchItem.dispatchToggle(isChecked);
            });
        } else {
            view = View.inflate(context, R.layout.more_features_list_item, null);
            TextView titleView = view.findViewById(R.id.title);
            titleView.setText(settingsItem.getTitle());
        }
        int iconRes = settingsItem.getIconRes();
        // An icon resource of 0 means no icon, and a null context also skips the icon.
        if (iconRes != 0 && context != null) {
            ImageView imageView = view.findViewById(R.id.icon);
            imageView.setImageDrawable(UiHelper.getDrawable(context, iconRes));
        }
        return view;
    }

}
