package ru.quabenix.financialarchitect.di;

import android.content.Context;

import ru.quabenix.financialarchitect.newcore.db.AppDatabase;

/**
 * Supplies AppDatabase through ApplicationModule.provideAppDatabase.
 */
public final class AppDatabaseFactory implements f.c.d_2<AppDatabase> {
  private final ApplicationModule module;

  private final h.a.a<Context> contextProvider;

  public AppDatabaseFactory(ApplicationModule module, h.a.a<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Each call takes a fresh Context and runs the whole database setup again.
   */
  @Override
  public AppDatabase get() {
    return proxyProvideAppDatabase(module, contextProvider.get());
  }

  public static AppDatabaseFactory create(ApplicationModule module,
      h.a.a<Context> contextProvider) {
    return new AppDatabaseFactory(module, contextProvider);
  }

  /**
   * Static, so callers holding only the module can use it; the result passes through f.c.g_2.e
   * before return.
   */
  public static AppDatabase proxyProvideAppDatabase(ApplicationModule instance, Context context) {
    AppDatabase database = instance.provideAppDatabase(context);
    f.c.g_2.e(database);
    return database;
  }
}
