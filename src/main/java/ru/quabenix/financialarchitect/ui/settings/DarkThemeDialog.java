/*
 * Settings action for choosing the night mode: follow the system, always dark, or never dark. The
 * stored values are AppCompatDelegate mode constants. run lists the three options with localized
 * titles, passes a predicate that matches the stored mode, and on a choice stores the new mode and
 * restarts the app through DeviceInfo. The mode is written, and the restart triggered, only when
 * the chosen value differs from the stored one.
 */
package ru.quabenix.financialarchitect.ui.settings;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.dialogs.ChoiceDialogBuilder;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public class DarkThemeDialog extends DialogAction {

    private final DeviceInfo preferences;

    public DarkThemeDialog(Fragment fragment, DeviceInfo preferences) {
        super(fragment);
        this.preferences = preferences;
    }

    private List<DarkThemeItem> buildOptions() {
        List<DarkThemeItem> val = new ArrayList<>();
        // Values are AppCompatDelegate night-mode constants stored as-is in preferences; a stored
        // value that is not one of these three matches no item.
        val.add(new DarkThemeItem(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
                fragment.getString(R.string.dark_theme_auto)));
        val.add(new DarkThemeItem(AppCompatDelegate.MODE_NIGHT_YES,
                fragment.getString(R.string.dark_theme_enabled)));
        val.add(new DarkThemeItem(AppCompatDelegate.MODE_NIGHT_NO,
                fragment.getString(R.string.dark_theme_disabled)));
        return val;
    }

    private void applyOption(DarkThemeItem value) {
        FragmentActivity activity = fragment.getActivity();
        // Ints are compared with !=, so re-picking the current mode does nothing; a null choice or
        // a fragment without an activity is also skipped.
        if ((value != null) && (activity != null)
                && (preferences.getDarkThemeMode() != value.getValue())) {
            preferences.setDarkThemeMode(value.getValue());
            preferences.restartApp(activity);
        }
    }

    @Override
    public void run() {
        // Final so the predicate lambda can capture it; it is read once, when the dialog opens.
        final int currentMode = preferences.getDarkThemeMode();
        ChoiceDialogBuilder<DarkThemeItem> builder = new ChoiceDialogBuilder<>(fragment.getContext());
        builder.setItems(buildOptions(), DarkThemeItem::getTitle);
        builder.selectIndexWhere(item -> item.getValue() == currentMode);
        builder.setOnChoose((dialog, value) -> {
            applyOption(value);
            // Dismissed after the apply step, whether or not the mode changed.
            dialog.dismiss();
        });
        builder.titleRes(R.string.dark_theme_title);
        builder.create().show();
    }

    /**
     * Pairs a night-mode constant with its display title.
     */
    private static class DarkThemeItem {
        private final int value;
        private final String title;

        public DarkThemeItem(int value, String title) {
            this.value = value;
            this.title = title;
        }

        public int getValue() {
            return value;
        }

        public String getTitle() {
            return title;
        }
    }
}
