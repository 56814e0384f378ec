package ru.quabenix.financialarchitect.di;

import e.b.d.f_2;

/**
 * Needs no Context, only the module.
 */
public final class DateFormatFactory implements f.c.d_2<f_2> {
  private final ApplicationModule module;

  public DateFormatFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Each call reaches provideDateFormat, which makes a new g_2 and calls b() again.
   */
  @Override
  public f_2 get() {
    return proxyProvideDateFormat(module);
  }

  public static DateFormatFactory create(ApplicationModule module) {
    return new DateFormatFactory(module);
  }

  public static f_2 proxyProvideDateFormat(ApplicationModule instance) {
    f_2 dateFormat = instance.provideDateFormat();
    f.c.g_2.e(dateFormat);
    return dateFormat;
  }
}
