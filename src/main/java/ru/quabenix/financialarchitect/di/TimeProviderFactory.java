/*
 * Supplies a Logger through ApplicationModule.provideTimeProvider, which creates a new
 * LogcatLogger on every call. No Context is needed, so only the module is kept, and each get()
 * yields a separate logger.
 */
package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.logging.Logger;

public final class TimeProviderFactory implements dagger.internal.Factory<Logger> {
  private final ApplicationModule module;

  public TimeProviderFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Logger get() {
    // No caching here; repeated calls go back to the module each time.
    return proxyProvideTimeProvider(module);
  }

  public static TimeProviderFactory create(ApplicationModule module) {
    return new TimeProviderFactory(module);
  }

  /**
   * The result passes through Preconditions.checkNotNullFromProvides before return.
   */
  public static Logger proxyProvideTimeProvider(ApplicationModule instance) {
    Logger logger = instance.provideTimeProvider();
    dagger.internal.Preconditions.checkNotNullFromProvides(logger);
    return logger;
  }
}
