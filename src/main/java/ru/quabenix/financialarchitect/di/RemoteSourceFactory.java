/*
 * Supplies a StringResolver by calling ApplicationModule.provideRemoteSource, which wraps the
 * given Context in a new ResourceStringResolver. The constructor and create only store the module
 * and the Context provider. Because the module constructs a new resolver on every call, each get()
 * returns a distinct instance bound to whatever Context the provider gives at that moment.
 */
package ru.quabenix.financialarchitect.di;

import android.content.Context;

import ru.quabenix.financialarchitect.services.StringResolver;

public final class RemoteSourceFactory implements dagger.internal.Factory<StringResolver> {
  private final ApplicationModule module;

  /**
   * Read on every get(), so each new resolver is built over the Context current at that call.
   */
  private final javax.inject.Provider<Context> contextProvider;

  public RemoteSourceFactory(ApplicationModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public StringResolver get() {
    return proxyProvideRemoteSource(module, contextProvider.get());
  }

  public static RemoteSourceFactory create(ApplicationModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new RemoteSourceFactory(module, contextProvider);
  }

  /**
   * Static, so callers holding only the module can use it; the result passes through Preconditions.checkNotNullFromProvides
   * before return.
   */
  public static StringResolver proxyProvideRemoteSource(ApplicationModule instance,
      Context context) {
    StringResolver remoteSource = instance.provideRemoteSource(context);
    dagger.internal.Preconditions.checkNotNullFromProvides(remoteSource);
    return remoteSource;
  }
}
