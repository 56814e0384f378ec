/*
 * Builds NotificationFilters through dagger's Factory interface from three javax.inject providers.
 * The static create method only wraps the providers in a factory. get takes one object from each
 * provider and passes them to newInstance, which calls the NotificationFilters constructor
 * directly. newInstance can also be called on its own when the three objects are already at hand.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.filter;

import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.AppWhitelistSource;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsSource;

public final class NotificationFiltersFactory implements dagger.internal.Factory<NotificationFilters> {
  private final javax.inject.Provider<AmountPatternFilter> amountFilterProvider;

  private final javax.inject.Provider<AppWhitelistSource> notificationSourceProvider;

  private final javax.inject.Provider<SmsSource> smsSourceProvider;

  public NotificationFiltersFactory(javax.inject.Provider<AmountPatternFilter> amountFilterProvider,
      javax.inject.Provider<AppWhitelistSource> notificationSourceProvider,
      javax.inject.Provider<SmsSource> smsSourceProvider) {
    this.amountFilterProvider = amountFilterProvider;
    this.notificationSourceProvider = notificationSourceProvider;
    this.smsSourceProvider = smsSourceProvider;
  }

  @Override
  public NotificationFilters get() {
    // Each call asks the providers in constructor-argument order. Whether a dependency is shared
    // or new each time depends on how its provider is bound.
    return newInstance(amountFilterProvider.get(), notificationSourceProvider.get(), smsSourceProvider.get());
  }

  /**
   * Nothing is resolved here; the providers are used only when get is called.
   */
  public static NotificationFiltersFactory create(
      javax.inject.Provider<AmountPatternFilter> amountFilterProvider, javax.inject.Provider<AppWhitelistSource> notificationSourceProvider, javax.inject.Provider<SmsSource> smsSourceProvider) {
    return new NotificationFiltersFactory(amountFilterProvider, notificationSourceProvider, smsSourceProvider);
  }

  /**
   * The arguments go straight to the constructor without null checks.
   */
  public static NotificationFilters newInstance(AmountPatternFilter amountFilter,
      AppWhitelistSource notificationSource, SmsSource smsSource) {
    return new NotificationFilters(amountFilter, notificationSource, smsSource);
  }
}
