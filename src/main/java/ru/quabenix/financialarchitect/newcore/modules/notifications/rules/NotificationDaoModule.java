/*
 * Maps an AppDatabase to the two rule DAOs that the factories supply: account rules come from
 * notificationScheduleDao and category rules from notificationReminderDao.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.rules;

import ru.quabenix.financialarchitect.newcore.db.AppDatabase;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRuleDao;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleDao;

public class NotificationDaoModule {
    public AccountRecognitionRuleDao accountDao(AppDatabase base){
        return base.notificationScheduleDao();
    }

    public CategoryRuleDao categoryDao(AppDatabase base){
        return base.notificationReminderDao();
    }
}
