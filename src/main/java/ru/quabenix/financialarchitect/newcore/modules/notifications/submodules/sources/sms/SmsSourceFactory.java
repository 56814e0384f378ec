/*
 * Dagger factory that builds an SmsSource from three providers, for preferences, the SMS reader
 * and the parser set. It also offers static create and newInstance helpers.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.NotificationParsers;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

public final class SmsSourceFactory implements Factory<SmsSource> {

  private final Provider<PreferenceStore> settingsProvider;

  private final Provider<SmsReader> readerProvider;

  private final Provider<NotificationParsers> senderRulesProvider;

  public SmsSourceFactory(Provider<PreferenceStore> settingsProvider,
      Provider<SmsReader> readerProvider, Provider<NotificationParsers> senderRulesProvider) {
    this.settingsProvider = settingsProvider;
    this.readerProvider = readerProvider;
    this.senderRulesProvider = senderRulesProvider;
  }

  @Override
  public SmsSource get() {
    // Each call takes fresh values from all three providers and constructs a new SmsSource. That
    // constructor re-reads the enabled flag and whitelist from preferences and collects the parser
    // sender names again. As a result, two instances can hold different in-memory state after one
    // of them saves.
    return newInstance(settingsProvider.get(), readerProvider.get(), senderRulesProvider.get());
  }

  public static SmsSourceFactory create(Provider<PreferenceStore> settingsProvider,
      Provider<SmsReader> readerProvider, Provider<NotificationParsers> senderRulesProvider) {
    return new SmsSourceFactory(settingsProvider, readerProvider, senderRulesProvider);
  }

  public static SmsSource newInstance(PreferenceStore settings, SmsReader reader,
      NotificationParsers senderRules) {
    return new SmsSource(settings, reader, senderRules);
  }
}
