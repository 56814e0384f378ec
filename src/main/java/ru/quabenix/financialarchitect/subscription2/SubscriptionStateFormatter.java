package ru.quabenix.financialarchitect.subscription2;

import android.content.Context;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.subscription.model.SubscriptionState;

public class SubscriptionStateFormatter {

    /**
     * Returns localized text for subscription state.
     *
     * @param context context to read strings
     * @param state   subscription state
     * @return preferred string
     */
    public static String getStateText(Context context, SubscriptionState state) {
        // Without a context, the state's own name is returned unlocalized.
        if (context == null) {
            return state.getName();
        }

        // The array order must be Disabled, Enabled, Paused, Pending at indexes 0 to 3. A shorter
        // array throws ArrayIndexOutOfBoundsException.
        String[] vocabulary = context.getResources().getStringArray(R.array.subscription_state);
        switch (state) {
            case Disabled:
                return vocabulary[0];
            case Enabled:
                return vocabulary[1];
            case Paused:
                return vocabulary[2];
            case Pending:
                return vocabulary[3];
        }

        // Any state not listed above yields null.
        return null;
    }
}
