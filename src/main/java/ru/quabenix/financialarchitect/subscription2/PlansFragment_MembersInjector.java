/*
 * Static setters that write the injected services into PlansFragment's package-private fields, one
 * setter per field, with no checks on the values.
 */
package ru.quabenix.financialarchitect.subscription2;

import dagger.Lazy;

import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.core.features.subscription.data.repository.SubscriptionRepository;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionService;
import ru.quabenix.financialarchitect.sync2.SyncService;

public final class PlansFragment_MembersInjector {
  public static void setBilling(PlansFragment instance, AuthService billing) {
    instance.billing = billing;
  }

  public static void setSubscriptionProvider(PlansFragment instance,
      Lazy<SubscriptionService> subscriptionProvider) {
    // Only the Lazy wrapper is stored; the service behind it is not created here.
    instance.subscriptionProvider = subscriptionProvider;
  }

  public static void setStatusProvider(PlansFragment instance,
      Lazy<SyncService> statusProvider) {
    instance.statusProvider = statusProvider;
  }

  public static void setRepository(PlansFragment instance, SubscriptionRepository repository) {
    instance.repository = repository;
  }
}
