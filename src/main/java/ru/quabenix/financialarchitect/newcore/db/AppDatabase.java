/*
 * Declares the app's Room database as an abstract class exposing one abstract accessor per DAO,
 * covering notifications, recognition and category rules, partners, payment options, subscriptions
 * and sync state. Callers obtain a concrete instance elsewhere and reach each table only through
 * these accessors.
 */
package ru.quabenix.financialarchitect.newcore.db;

import androidx.room.RoomDatabase;

import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.HandledMessageDigestDao;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRuleDao;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleDao;
import ru.quabenix.financialarchitect.partner.storage.PartnerDao;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.NotificationDao;
import ru.quabenix.financialarchitect.payment.PaymentOptionsDao;
import ru.quabenix.financialarchitect.subscription.db.SubscriptionDao;
import ru.quabenix.financialarchitect.sync.SyncStateDao;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * Accessor names differ from the DAO types they return, so choose an accessor by its return
     * type; for example, HandledMessageDigestDao comes from notificationDao().
     */
    public abstract HandledMessageDigestDao notificationDao();
    public abstract AccountRecognitionRuleDao notificationScheduleDao();
    public abstract CategoryRuleDao notificationReminderDao();
    public abstract PartnerDao entityDao();
    public abstract NotificationDao notificationTemplateDao();
    public abstract PaymentOptionsDao operationDao();
    public abstract SubscriptionDao historyDao();
    public abstract SyncStateDao sessionDao();
}
