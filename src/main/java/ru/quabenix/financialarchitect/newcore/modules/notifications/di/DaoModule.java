/*
 * Supplies the notification DAOs by asking AppDatabase for them: notificationDao returns
 * database.notificationDao() and parseDao returns database.notificationTemplateDao().
 * NotificationDaoProvider and ParseDaoProvider call these methods on every get().
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.db.AppDatabase;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.HandledMessageDigestDao;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.NotificationDao;

public class DaoModule {
    public HandledMessageDigestDao notificationDao(AppDatabase database) {
        return database.notificationDao();
    }

    public NotificationDao parseDao(AppDatabase database) {
        return database.notificationTemplateDao();
    }
}
