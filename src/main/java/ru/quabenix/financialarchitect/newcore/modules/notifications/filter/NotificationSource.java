package ru.quabenix.financialarchitect.newcore.modules.notifications.filter;

import g.a.j_2;

import java.util.List;

import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;

/**
 * Provides notification messages for a date range.
 */
public interface NotificationSource {
    /**
     * The list is delivered through the returned object. Each source decides how range and limit
     * apply.
     */
    j_2<List<NotificationMessage>>
    loadNotifications(DateRange range, int limit);
}
