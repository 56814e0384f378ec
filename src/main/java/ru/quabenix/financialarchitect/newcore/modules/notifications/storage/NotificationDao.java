package ru.quabenix.financialarchitect.newcore.modules.notifications.storage;

import g.a.b;
import g.a.j_2;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import ru.quabenix.financialarchitect.newcore.modules.notifications.events.StoredNotification;

/**
 * Each range operation takes from and to dates. Writes and deletes return b, reads return j_2.
 */
public interface NotificationDao {
    j_2<List<StoredNotification>> loadNotifications(Date from, Date to);

    j_2<List<StoredNotification>> findNotifications(Date from, Date to);

    b deleteNotifications(Date from, Date to);

    j_2<Integer> countNotifications(Date from, Date to);

    b markAllViewed(Date from, Date to);

    b saveNotification(StoredNotification notification);

    b deleteNotification(StoredNotification notification);

    b saveNotifications(Collection<StoredNotification> notification);
}
