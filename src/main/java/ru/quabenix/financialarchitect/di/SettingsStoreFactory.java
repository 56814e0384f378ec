package ru.quabenix.financialarchitect.di;

import android.content.Context;

import ru.quabenix.financialarchitect.prefs.PreferenceStore;

/**
 * Supplies a PreferenceStore by calling ApplicationModule.provideSettingsStore, which casts the
 * result of PreferenceStore.getInstance for the given Context. The constructor and create only
 * store the module and the Context provider. Each get() pulls a fresh Context and calls the module
 * again, so whether the same store is returned each time is decided by getInstance.
 */
public final class SettingsStoreFactory implements dagger.internal.Factory<PreferenceStore> {
  private final ApplicationModule module;

  /**
   * Resolved on each get() rather than stored at construction, so the Context is obtained only
   * when a store is actually requested.
   */
  private final javax.inject.Provider<Context> contextProvider;

  public SettingsStoreFactory(ApplicationModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PreferenceStore get() {
    return proxyProvideSettingsStore(module, contextProvider.get());
  }

  public static SettingsStoreFactory create(ApplicationModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new SettingsStoreFactory(module, contextProvider);
  }

  /**
   * Static, so callers holding only the module can use it; the result passes through Preconditions.checkNotNullFromProvides
   * before return.
   */
  public static PreferenceStore proxyProvideSettingsStore(ApplicationModule instance,
      Context context) {
    PreferenceStore settingsStore = instance.provideSettingsStore(context);
    dagger.internal.Preconditions.checkNotNullFromProvides(settingsStore);
    return settingsStore;
  }
}
