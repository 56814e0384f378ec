/*
 * Supplies an AppDatabaseHelper by calling ApplicationModule.provideDataStore, which casts the
 * result of AppDatabaseHelper.getInstance for the given Context. The constructor and create only
 * store the module and the Context provider. Every get() pulls a Context and calls the module
 * again, so whether callers share one helper depends on getInstance.
 */
package ru.quabenix.financialarchitect.di;

import android.content.Context;

import ru.quabenix.financialarchitect.database.AppDatabaseHelper;

public final class DataStoreFactory implements dagger.internal.Factory<AppDatabaseHelper> {
  private final ApplicationModule module;

  /**
   * Queried on each get(), so the Context is resolved at use time rather than when the factory is
   * built.
   */
  private final javax.inject.Provider<Context> contextProvider;

  public DataStoreFactory(ApplicationModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabaseHelper get() {
    return proxyProvideDataStore(module, contextProvider.get());
  }

  public static DataStoreFactory create(ApplicationModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new DataStoreFactory(module, contextProvider);
  }

  /**
   * Static, so callers holding only the module can use it; the result passes through Preconditions.checkNotNullFromProvides
   * before return.
   */
  public static AppDatabaseHelper proxyProvideDataStore(ApplicationModule instance,
      Context context) {
    AppDatabaseHelper dataStore = instance.provideDataStore(context);
    dagger.internal.Preconditions.checkNotNullFromProvides(dataStore);
    return dataStore;
  }
}
