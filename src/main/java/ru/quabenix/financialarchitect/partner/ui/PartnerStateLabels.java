/*
 * Turns a partner state into its display text from a string-array resource.
 */
package ru.quabenix.financialarchitect.partner.ui;

import android.content.Context;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.partner.Partner;

public class PartnerStateLabels {
    public static String stateLabel(Context context, Partner.PartnerState state) {
        String[] labels = context.getResources().getStringArray(R.array.partner_state);
        // Entries 0, 1 and 2 of partner_state must follow the order Pending, Enabled, Rejected.
        // Any other state returns null, and a null state throws NullPointerException.
        switch (state) {
            case Pending:
                return labels[0];
            case Enabled:
                return labels[1];
            case Rejected:
                return labels[2];
        }
        return null;
    }
}
