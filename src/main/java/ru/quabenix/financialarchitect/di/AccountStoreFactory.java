/*
 * Supplies a DeviceInfo to the dependency graph by calling ApplicationModule.provideAccountStore,
 * which returns DeviceInfo.getInstance for the given Context. The constructor and create only
 * store the module and the Context provider. Each get() fetches a Context at that moment and calls
 * the module again, so any reuse of one DeviceInfo depends on getInstance.
 */
package ru.quabenix.financialarchitect.di;

import android.content.Context;

import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public final class AccountStoreFactory implements dagger.internal.Factory<DeviceInfo> {
  private final ApplicationModule module;

  /**
   * Read on every get(), not at construction, so the factory can exist before a Context is
   * available.
   */
  private final javax.inject.Provider<Context> contextProvider;

  public AccountStoreFactory(ApplicationModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceInfo get() {
    return proxyProvideAccountStore(module, contextProvider.get());
  }

  public static AccountStoreFactory create(ApplicationModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new AccountStoreFactory(module, contextProvider);
  }

  /**
   * Static, so callers holding only the module can use it; the result passes through Preconditions.checkNotNullFromProvides
   * before return.
   */
  public static DeviceInfo proxyProvideAccountStore(ApplicationModule instance, Context context) {
    DeviceInfo accountStore = instance.provideAccountStore(context);
    dagger.internal.Preconditions.checkNotNullFromProvides(accountStore);
    return accountStore;
  }
}
