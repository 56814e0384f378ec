/*
 * Dagger factory for HandledMessageDigestDao. Each get() reads AppDatabase from its provider and
 * passes it, with the stored DaoModule, to provideNotificationDao, which calls notificationDao on
 * the module. create builds the factory from a module and a provider, and provideNotificationDao
 * can also run the provision directly.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.db.AppDatabase;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.HandledMessageDigestDao;

public final class NotificationDaoProvider implements dagger.internal.Factory<HandledMessageDigestDao> {
  private final DaoModule module;

  private final javax.inject.Provider<AppDatabase> databaseProvider;

  public NotificationDaoProvider(DaoModule module, javax.inject.Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public HandledMessageDigestDao get() {
    return provideNotificationDao(module, databaseProvider.get());
  }

  public static NotificationDaoProvider create(DaoModule module,
      javax.inject.Provider<AppDatabase> databaseProvider) {
    return new NotificationDaoProvider(module, databaseProvider);
  }

  public static HandledMessageDigestDao provideNotificationDao(DaoModule instance,
      AppDatabase database) {
    HandledMessageDigestDao dao = instance.notificationDao(database);
    // A null result from the module throws here instead of entering the graph.
    dagger.internal.Preconditions.checkNotNullFromProvides(dao);
    return dao;
  }
}
