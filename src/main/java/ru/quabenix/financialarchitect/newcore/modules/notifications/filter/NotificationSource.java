/*
 * Contract for message sources that deliver notification messages as an RxJava stream.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.filter;

import io.reactivex.Observable;

import java.util.List;

import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;

/**
 * Provides notification messages for a date range.
 */
public interface NotificationSource {
    /**
     * Each emission is a whole List of messages rather than a single one. What limit caps is up to
     * each implementation.
     */
    Observable<List<NotificationMessage>>
    loadNotifications(DateRange range, int limit);
}
