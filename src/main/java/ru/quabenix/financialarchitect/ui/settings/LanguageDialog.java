/*
 * Settings action for the app language, built from two parallel string arrays of locale keys and
 * titles. run clears any pending choice, then shows the list with a predicate that matches the
 * stored locale. On a choice, it keeps the key in pendingLanguage before applyLanguage compares it
 * with the stored locale. Only a different key is saved, and only then does DeviceInfo restart the
 * app.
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

public class LanguageDialog extends DialogAction {

    private DeviceInfo preferences;
    /**
     * Key picked in the current dialog; it is null until a choice is made and is reset each time
     * run starts.
     */
    private String pendingLanguage;

    public  LanguageDialog(Fragment fragment, DeviceInfo preferences) {
        super(fragment);
        this.preferences = preferences;
    }

    private List<LanguageItem> buildLanguages() {
        List<LanguageItem> val = new ArrayList<>();
        String[] keys = fragment.getResources().getStringArray(R.array.languageKeys);
        String[] titles = fragment.getResources().getStringArray(R.array.languageTitles);
        // The key array sets the length: a missing title falls back to the key itself and extra
        // titles are ignored, so 3 keys and 2 titles give a third item titled with its key.
        for (int i = 0; i < keys.length; i++) {
            String title = i < titles.length ? titles[i] : keys[i];
            val.add(new LanguageItem(keys[i], title));
        }
        return val;
    }

    private void applyLanguage() {
        FragmentActivity activity = fragment.getActivity();
        // Calls equals on the stored locale, so getLocale must not return null; the same key or a
        // missing activity means no change and no restart.
        if ((pendingLanguage != null) && (activity != null)
                && (!preferences.getLocale().equals(pendingLanguage))) {
            preferences.setLocale(pendingLanguage);
            preferences.restartApp(activity);
        }
    }

    @Override
    public void run() {
        // Cleared so no key from an earlier dialog lingers into this one.
        pendingLanguage = null;
        String currentLocale = preferences.getLocale();
        ChoiceDialogBuilder<LanguageItem> builder = new ChoiceDialogBuilder<>(fragment.getContext());
        builder.setItems(buildLanguages(), LanguageItem::getTitle);
        builder.selectIndexWhere(lang -> lang.getKey().equals(currentLocale));
        builder.setOnChoose((dialog, value) -> {
            // Stored in the field before applyLanguage runs, because applyLanguage takes no
            // argument and reads only this field.
            pendingLanguage = value.getKey();
            applyLanguage();
            dialog.dismiss();
        });
        builder.titleRes(R.string.choose_language);
        builder.create().show();
    }

    /**
     * Pairs a locale key from the resources with its display title.
     */
    private static class LanguageItem {
        private String key;
        private String title;

        public LanguageItem(String key, String title) {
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
