/*
 * Dagger factory that builds an SmsNotificationSource around a reader taken from the injected
 * provider.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SmsNotificationSourceFactory implements Factory<SmsNotificationSource> {

  private final Provider<SmsReader> readerProvider;

  public SmsNotificationSourceFactory(Provider<SmsReader> readerProvider) {
    this.readerProvider = readerProvider;
  }

  @Override
  public SmsNotificationSource get() {
    // Asks the provider for a reader on every call, so each get returns a new source; whether that
    // reader is shared depends on the provider.
    return newInstance(readerProvider.get());
  }

  public static SmsNotificationSourceFactory create(Provider<SmsReader> readerProvider) {
    return new SmsNotificationSourceFactory(readerProvider);
  }

  public static SmsNotificationSource newInstance(SmsReader reader) {
    return new SmsNotificationSource(reader);
  }
}
