/*
 * Static setters that place each dependency into SubscriptionFragment's package-private fields.
 * subscriptionRepository must be set before onPrepare, and sessionManager before the first button
 * click.
 */
package ru.quabenix.financialarchitect.subscription2;

import dagger.Lazy;

import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.core.features.subscription.data.repository.SubscriptionRepository;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionService;
import ru.quabenix.financialarchitect.sync2.SyncService;

public final class SubscriptionFragmentWiring {
  public static void setSessionManager(SubscriptionFragment target, AuthService value) {
    target.sessionManager = value;
  }

  /**
   * The Lazy wrapper is stored as given; nothing here calls get on it.
   */
  public static void setTransactionSource(SubscriptionFragment target, Lazy<SubscriptionService> value) {
    target.transactionSource = value;
  }

  public static void setPaymentSource(SubscriptionFragment target, Lazy<SyncService> value) {
    target.paymentSource = value;
  }

  public static void setSubscriptionRepository(SubscriptionFragment target,
      SubscriptionRepository value) {
    target.subscriptionRepository = value;
  }
}
