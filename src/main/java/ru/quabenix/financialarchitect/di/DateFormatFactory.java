/*
 * Supplies a Gson configured with a fixed date pattern through
 * ApplicationModule.provideDateFormat. No Context is involved, so only the module is stored.
 */
package ru.quabenix.financialarchitect.di;

import com.google.gson.Gson;

public final class DateFormatFactory implements dagger.internal.Factory<Gson> {
  private final ApplicationModule module;

  public DateFormatFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Each call reaches provideDateFormat, which makes a new GsonBuilder and calls create() again.
   */
  @Override
  public Gson get() {
    return proxyProvideDateFormat(module);
  }

  public static DateFormatFactory create(ApplicationModule module) {
    return new DateFormatFactory(module);
  }

  public static Gson proxyProvideDateFormat(ApplicationModule instance) {
    Gson dateFormat = instance.provideDateFormat();
    // Throws if the module ever returns null, so consumers never receive a null Gson.
    dagger.internal.Preconditions.checkNotNullFromProvides(dateFormat);
    return dateFormat;
  }
}
