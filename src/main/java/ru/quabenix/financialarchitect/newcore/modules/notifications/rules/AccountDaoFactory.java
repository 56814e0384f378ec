/*
 * Dagger factory for AccountRecognitionRuleDao. get() fetches an AppDatabase from the provider and
 * delegates to NotificationDaoModule.accountDao through the static provideInstance. A null DAO is
 * rejected before it is returned.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.rules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.newcore.db.AppDatabase;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRuleDao;

public final class AccountDaoFactory implements Factory<AccountRecognitionRuleDao> {
  private final NotificationDaoModule module;

  private final Provider<AppDatabase> databaseProvider;

  public AccountDaoFactory(NotificationDaoModule module,
      Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AccountRecognitionRuleDao get() {
    // Calls databaseProvider.get() on every request, so whether the database instance is reused
    // depends on that provider.
    return provideInstance(module, databaseProvider.get());
  }

  public static AccountDaoFactory create(NotificationDaoModule module,
      Provider<AppDatabase> databaseProvider) {
    return new AccountDaoFactory(module, databaseProvider);
  }

  public static AccountRecognitionRuleDao provideInstance(NotificationDaoModule module,
      AppDatabase database) {
    AccountRecognitionRuleDao dao = module.accountDao(database);
    // Throws NullPointerException if the module returned null.
    dagger.internal.Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
