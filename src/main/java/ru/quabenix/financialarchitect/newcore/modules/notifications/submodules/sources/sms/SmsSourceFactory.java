package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.NotificationParsers;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

/**
 * Each get() builds a new SmsSource, which reads preferences and parsers again. Whitelist changes
 * made through one instance are not seen by another until it is rebuilt.
 */
public final class SmsSourceFactory implements d_2<SmsSource> {

  private final a<PreferenceStore> settingsProvider;

  private final a<SmsReader> readerProvider;

  private final a<NotificationParsers> senderRulesProvider;

  public SmsSourceFactory(a<PreferenceStore> settingsProvider,
      a<SmsReader> readerProvider, a<NotificationParsers> senderRulesProvider) {
    this.settingsProvider = settingsProvider;
    this.readerProvider = readerProvider;
    this.senderRulesProvider = senderRulesProvider;
  }

  @Override
  public SmsSource get() {
    return newInstance(settingsProvider.get(), readerProvider.get(), senderRulesProvider.get());
  }

  public static SmsSourceFactory create(a<PreferenceStore> settingsProvider,
      a<SmsReader> readerProvider, a<NotificationParsers> senderRulesProvider) {
    return new SmsSourceFactory(settingsProvider, readerProvider, senderRulesProvider);
  }

  public static SmsSource newInstance(PreferenceStore settings, SmsReader reader,
      NotificationParsers senderRules) {
    return new SmsSource(settings, reader, senderRules);
  }
}
