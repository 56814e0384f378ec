/*
 * Dagger factory for NotificationDao. Each get() takes AppDatabase from its provider and hands it,
 * with the DaoModule, to provideParseDao, which calls parseDao on the module and returns the
 * result. create is the static way to build the factory.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.db.AppDatabase;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.NotificationDao;

public final class ParseDaoProvider implements dagger.internal.Factory<NotificationDao> {
  private final DaoModule module;

  private final javax.inject.Provider<AppDatabase> databaseProvider;

  public ParseDaoProvider(DaoModule module, javax.inject.Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public NotificationDao get() {
    return provideParseDao(module, databaseProvider.get());
  }

  public static ParseDaoProvider create(DaoModule module,
      javax.inject.Provider<AppDatabase> databaseProvider) {
    return new ParseDaoProvider(module, databaseProvider);
  }

  public static NotificationDao provideParseDao(DaoModule instance, AppDatabase database) {
    NotificationDao dao = instance.parseDao(database);
    // Throws if the module returned null, so callers never receive a null NotificationDao.
    dagger.internal.Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
