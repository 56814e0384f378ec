/*
 * Supplies the base URL string through ApplicationModule.provideBaseUrl. It needs no Context, so
 * it holds only the module.
 */
package ru.quabenix.financialarchitect.di;

public final class BaseUrlFactory implements dagger.internal.Factory<String> {
  private final ApplicationModule module;

  public BaseUrlFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    // Goes back to the module on every call, so a changed system property shows up here.
    return proxyProvideBaseUrl(module);
  }

  public static BaseUrlFactory create(ApplicationModule module) {
    return new BaseUrlFactory(module);
  }

  /**
   * Every call returns the same fixed string from provideBaseUrl, after Preconditions.checkNotNullFromProvides.
   */
  public static String proxyProvideBaseUrl(ApplicationModule instance) {
    String baseUrl = instance.provideBaseUrl();
    dagger.internal.Preconditions.checkNotNullFromProvides(baseUrl);
    return baseUrl;
  }
}
