/*
 * Settings action that lets the user pick the app colour scheme from a single-choice dialog. run
 * builds the two options and passes selectIndexWhere a predicate that matches the stored scheme
 * key. On a choice, it saves the new key in DeviceInfo and restarts the app through it. Choosing
 * the current scheme, or choosing after the fragment has lost its activity, changes nothing.
 */
package ru.quabenix.financialarchitect.ui.settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.dialogs.ChoiceDialogBuilder;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public class ColorSchemeDialog extends DialogAction {

    private final DeviceInfo preferences;

    public ColorSchemeDialog(Fragment fragment, DeviceInfo preferences) {
        super(fragment);
        this.preferences = preferences;
    }

    private List<ColorSchemeItem> buildColorSchemes() {
        // Keys are the values stored in preferences, while titles come from the fragment's string
        // resources, so this needs an attached fragment.
        List<ColorSchemeItem> val = new ArrayList<>();
        val.add(new ColorSchemeItem("green", fragment.getString(R.string.color_scheme_green)));
        val.add(new ColorSchemeItem("purple", fragment.getString(R.string.color_scheme_purple)));
        return val;
    }

    private void applyColorScheme(ColorSchemeItem value) {
        FragmentActivity activity = fragment.getActivity();
        // Skips when nothing was chosen, when the fragment has no activity, or when the key equals
        // the stored one, so re-picking the current scheme causes no restart; equals is called on
        // the stored value, so getColorScheme is expected to be non-null.
        if ((value != null) && (activity != null) && (!preferences.getColorScheme().equals(value.getKey()))) {
            preferences.setColorScheme(value.getKey());
            preferences.restartApp(activity);
        }
    }

    @Override
    public void run() {
        // Read once, so the predicate compares against the scheme stored when the dialog opened.
        String currentScheme = preferences.getColorScheme();
        ChoiceDialogBuilder<ColorSchemeItem> builder = new ChoiceDialogBuilder<>(fragment.getContext());
        builder.setItems(buildColorSchemes(), ColorSchemeItem::getTitle);
        builder.selectIndexWhere(scheme -> scheme.getKey().equals(currentScheme));
        builder.setOnChoose((dialog, value) -> {
            applyColorScheme(value);
            // The dialog is dismissed after the apply step, including when the restart is skipped.
            dialog.dismiss();
        });
        builder.titleRes(R.string.color_scheme);
        builder.create().show();
    }

    /**
     * Pairs the key stored in preferences with its display title.
     */
    private static class ColorSchemeItem {
        private final String key;
        private final String title;

        public ColorSchemeItem(String key, String title) {
            this.key = key;
            this.title = title;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }
    }
}
