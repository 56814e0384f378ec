/*
 * Holds the SMS notification source and exposes it as the only entry of a NotificationSource
 * array. Callers get the list of sources to load from without depending on concrete types.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.filter;

import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsNotificationSource;

public class NotificationSources {
    private final SmsNotificationSource smsSource;

    public NotificationSources(SmsNotificationSource smsSource) {
        this.smsSource = smsSource;
    }

    public NotificationSource[] getSources() {
        return new NotificationSource[] { smsSource };
    }
}
