/*
 * Builds NotificationSources through dagger's Factory interface. create stores a provider of the
 * SMS source, and get resolves that provider and hands the result to newInstance, which calls the
 * constructor.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.filter;

import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsNotificationSource;

public final class NotificationSourcesFactory implements dagger.internal.Factory<NotificationSources> {
  private final javax.inject.Provider<SmsNotificationSource> smsSourceProvider;

  public NotificationSourcesFactory(javax.inject.Provider<SmsNotificationSource> smsSourceProvider) {
    this.smsSourceProvider = smsSourceProvider;
  }

  @Override
  public NotificationSources get() {
    // The provider is resolved on every call, so each call returns a new NotificationSources
    // wrapper.
    return newInstance(smsSourceProvider.get());
  }

  public static NotificationSourcesFactory create(
      javax.inject.Provider<SmsNotificationSource> smsSourceProvider) {
    return new NotificationSourcesFactory(smsSourceProvider);
  }

  public static NotificationSources newInstance(SmsNotificationSource smsSource) {
    return new NotificationSources(smsSource);
  }
}
