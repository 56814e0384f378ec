/*
 * Assigns HomeFragment's package-private rate reminder factory, which must be done before the
 * fragment's onActivityCreated uses it.
 */
package ru.quabenix.financialarchitect.ui.home;

import ru.quabenix.financialarchitect.dialogs.RateReminder;

public final class HomeFragmentHelper {
    public static void setPresenter(HomeFragment _fragment, RateReminder.RateReminderFactory value) {
        _fragment.presenter = value;
    }
}
