package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms;

import f.c.d_2;

import h.a.a;

/**
 * Each get() builds a new SmsNotificationSource around the reader the provider returns at that
 * moment.
 */
public final class SmsNotificationSourceFactory implements d_2<SmsNotificationSource> {

  private final a<SmsReader> readerProvider;

  public SmsNotificationSourceFactory(a<SmsReader> readerProvider) {
    this.readerProvider = readerProvider;
  }

  @Override
  public SmsNotificationSource get() {
    return newInstance(readerProvider.get());
  }

  public static SmsNotificationSourceFactory create(a<SmsReader> readerProvider) {
    return new SmsNotificationSourceFactory(readerProvider);
  }

  public static SmsNotificationSource newInstance(SmsReader reader) {
    return new SmsNotificationSource(reader);
  }
}
