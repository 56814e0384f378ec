/*
 * Shows a notice after a recognition rule is saved, unless the user has turned it off through the
 * "do not show" button, which stores false under "sms_showNewRuleMessage" (default true).
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.messages;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;

public class RuleAddedDialog extends DialogAction {
    private final PreferenceStore preferences;
    private String ruleMessage;

    public RuleAddedDialog(Fragment f, PreferenceStore preferences, String ms) {
        super(f);
        this.preferences = preferences;
        ruleMessage = ms;
    }

    @Override
    public void run() {
        if (!preferences.getBoolean("sms_showNewRuleMessage", true)) {
            return;
        }

        // A null description is passed to the builder unformatted.
        if (ruleMessage != null) {
            ruleMessage = fragment.getString(R.string.sms_newRuleMessage, ruleMessage);
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getContext());
        builder.titleRes(R.string.sms_newRuleTitle);
        builder.message(ruleMessage);
        builder.positiveButtonRes(android.R.string.ok, (di, i) -> {
        });
        // Persists the opt-out and commits it, so later runs return at the preference check
        // without showing anything.
        builder.negativeButtonRes(R.string.dialog_doNotShow, (di, i) -> {
            preferences.putBoolean2("sms_showNewRuleMessage", Boolean.FALSE);
            preferences.commit();
        });
        builder.create().show();
    }
}
