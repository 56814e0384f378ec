/*
 * Reactive storage contract for stored notifications: reads, counts, deletes and a mark-all-viewed
 * update over date ranges, plus saving or deleting single notifications and saving a batch.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.storage;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import ru.quabenix.financialarchitect.newcore.modules.notifications.events.StoredNotification;

/**
 * Each range operation takes from and to dates. Writes and deletes give Completable, reads Observable.
 */
public interface NotificationDao {
    Observable<List<StoredNotification>> loadNotifications(Date from, Date to);

    Observable<List<StoredNotification>> findNotifications(Date from, Date to);

    Completable deleteNotifications(Date from, Date to);

    Observable<Integer> countNotifications(Date from, Date to);

    Completable markAllViewed(Date from, Date to);

    Completable saveNotification(StoredNotification notification);

    Completable deleteNotification(StoredNotification notification);

    /**
     * Takes any Collection, so lists and sets alike can be saved in one call.
     */
    Completable saveNotifications(Collection<StoredNotification> notification);
}
