package ru.quabenix.financialarchitect.newcore.modules.notifications.filter;

import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.AppWhitelistSource;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsSource;

/**
 * Builds NotificationFilters from three providers.
 */
public final class NotificationFiltersFactory implements f.c.d_2<NotificationFilters> {
  private final h.a.a<AmountPatternFilter> amountFilterProvider;

  private final h.a.a<AppWhitelistSource> notificationSourceProvider;

  private final h.a.a<SmsSource> smsSourceProvider;

  public NotificationFiltersFactory(h.a.a<AmountPatternFilter> amountFilterProvider,
      h.a.a<AppWhitelistSource> notificationSourceProvider,
      h.a.a<SmsSource> smsSourceProvider) {
    this.amountFilterProvider = amountFilterProvider;
    this.notificationSourceProvider = notificationSourceProvider;
    this.smsSourceProvider = smsSourceProvider;
  }

  @Override
  public NotificationFilters get() {
    return newInstance(amountFilterProvider.get(), notificationSourceProvider.get(), smsSourceProvider.get());
  }

  public static NotificationFiltersFactory create(
      h.a.a<AmountPatternFilter> amountFilterProvider, h.a.a<AppWhitelistSource> notificationSourceProvider, h.a.a<SmsSource> smsSourceProvider) {
    return new NotificationFiltersFactory(amountFilterProvider, notificationSourceProvider, smsSourceProvider);
  }

  /**
   * Builds the object without providers. The arguments are in the same order as the
   * NotificationFilters constructor.
   */
  public static NotificationFilters newInstance(AmountPatternFilter amountFilter,
      AppWhitelistSource notificationSource, SmsSource smsSource) {
    return new NotificationFilters(amountFilter, notificationSource, smsSource);
  }
}
