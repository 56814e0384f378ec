/*
 * Dagger factory that supplies SyncStateDao. Each get call takes the AppDatabase from its provider
 * and asks SyncModule for the DAO, which returns the database's sessionDao.
 * checkNotNullFromProvides throws if that result is null. The static provideSyncStateDao does the
 * same work for callers that already hold the database.
 */
package ru.quabenix.financialarchitect.sync.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.sync.SyncStateDao;
import ru.quabenix.financialarchitect.newcore.db.AppDatabase;

public final class SyncStateDaoFactory implements Factory<SyncStateDao> {
  private final SyncModule module;

  private final Provider<AppDatabase> appDatabaseProvider;

  public SyncStateDaoFactory(SyncModule module, Provider<AppDatabase> appDatabaseProvider) {
    this.module = module;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public SyncStateDao get() {
    return provideSyncStateDao(module, appDatabaseProvider.get());
  }

  public static SyncStateDaoFactory create(SyncModule module,
      Provider<AppDatabase> appDatabaseProvider) {
    return new SyncStateDaoFactory(module, appDatabaseProvider);
  }

  public static SyncStateDao provideSyncStateDao(SyncModule instance, AppDatabase appDatabase) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSyncStateDao(appDatabase));
  }
}
