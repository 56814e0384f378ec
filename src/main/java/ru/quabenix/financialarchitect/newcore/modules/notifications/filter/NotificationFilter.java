package ru.quabenix.financialarchitect.newcore.modules.notifications.filter;

import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;

/**
 * Check applied to incoming notification messages.
 */
public interface NotificationFilter {
    /**
     * True keeps the message out of parsing.
     */
    boolean excludes(NotificationMessage message);
}
