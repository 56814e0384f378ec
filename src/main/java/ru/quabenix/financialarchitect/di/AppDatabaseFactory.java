/*
 * Supplies the Room AppDatabase by calling ApplicationModule.provideAppDatabase with a Context
 * taken from the provider at each get(). This class does no caching. provideAppDatabase runs
 * Room.databaseBuilder and build() every time, so each get() returns a new AppDatabase over the
 * same file.
 */
package ru.quabenix.financialarchitect.di;

import android.content.Context;

import ru.quabenix.financialarchitect.newcore.db.AppDatabase;

public final class AppDatabaseFactory implements dagger.internal.Factory<AppDatabase> {
  private final ApplicationModule module;

  /**
   * Resolved late, on each get(), rather than when the factory is created.
   */
  private final javax.inject.Provider<Context> contextProvider;

  public AppDatabaseFactory(ApplicationModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    return proxyProvideAppDatabase(module, contextProvider.get());
  }

  public static AppDatabaseFactory create(ApplicationModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new AppDatabaseFactory(module, contextProvider);
  }

  /**
   * Static, so callers holding only the module can use it; the result passes through Preconditions.checkNotNullFromProvides
   * before return.
   */
  public static AppDatabase proxyProvideAppDatabase(ApplicationModule instance, Context context) {
    AppDatabase database = instance.provideAppDatabase(context);
    dagger.internal.Preconditions.checkNotNullFromProvides(database);
    return database;
  }
}
