/*
 * Collects the amount filter, the app whitelist source and the SMS source as NotificationFilter
 * checks, so the full set of checks on a message comes from one place. The three objects are fixed
 * at construction.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.filter;

import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.AppWhitelistSource;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsSource;

public class NotificationFilters {
    private final AmountPatternFilter amountFilter;
    private final AppWhitelistSource notificationSource;
    private final SmsSource smsSource;

    public NotificationFilters(
            AmountPatternFilter amountFilter,
            AppWhitelistSource notificationSource,
            SmsSource smsSource) {
        this.amountFilter = amountFilter;
        this.notificationSource = notificationSource;
        this.smsSource = smsSource;
    }

    /**
     * Each call builds a new array with the same order (amount, whitelist, SMS), so a caller
     * changing its copy does not affect other callers.
     */
    public NotificationFilter[] getFilters() {
        return new NotificationFilter[]{ amountFilter, notificationSource, smsSource };
    }

}
