package ru.quabenix.financialarchitect.newcore.modules.notifications.filter;

import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;

/**
 * Check applied to incoming notification messages.
 */
public interface NotificationFilter {
    /**
     * Each implementation decides what true means for one message.
     */
    boolean accept(NotificationMessage message);
}
