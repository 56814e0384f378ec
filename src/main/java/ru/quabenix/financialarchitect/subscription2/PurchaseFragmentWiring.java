/*
 * Static setters that fill PurchaseFragment's package-private injected fields; sessionManager must
 * be set before initFromBundle, which reads it.
 */
package ru.quabenix.financialarchitect.subscription2;

import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.core.features.subscription.data.repository.SubscriptionRepository;

public final class PurchaseFragmentWiring {
  public static void setSessionManager(PurchaseFragment target, AuthService value) {
    target.sessionManager = value;
  }

  public static void setSubscriptionRepository(PurchaseFragment target,
      SubscriptionRepository value) {
    target.subscriptionRepository = value;
  }
}
