/*
 * Dagger factory that builds an AccessControlService from two providers. get() wraps each Provider
 * in DoubleCheck.lazy and calls the constructor. A new service comes out of each get() call, while
 * the auth and subscription services stay unresolved until the service first needs them.
 */
package ru.quabenix.financialarchitect.services;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionService;

public final class AccessControlServiceFactory implements Factory<AccessControlService> {
  private final Provider<AuthService> sessionProvider;

  private final Provider<SubscriptionService> accessRightsProvider;

  public AccessControlServiceFactory(Provider<AuthService> sessionProvider,
      Provider<SubscriptionService> accessRightsProvider) {
    this.sessionProvider = sessionProvider;
    this.accessRightsProvider = accessRightsProvider;
  }

  @Override
  public AccessControlService get() {
    // The providers pass through DoubleCheck.lazy because the stored fields are Provider while the constructor
    // takes Lazy.
    return newAccessControlService(dagger.internal.DoubleCheck.lazy(sessionProvider),dagger.internal.DoubleCheck.lazy(accessRightsProvider));
  }

  /**
   * create only stores the two providers; nothing is resolved until get() is called.
   */
  public static AccessControlServiceFactory create(Provider<AuthService> sessionProvider,
      Provider<SubscriptionService> accessRightsProvider) {
    return new AccessControlServiceFactory(sessionProvider, accessRightsProvider);
  }

  /**
   * Takes Lazy handles directly, for callers that already hold them, and adds no caching of its
   * own.
   */
  public static AccessControlService newAccessControlService(dagger.Lazy<AuthService> sessionProvider,
      dagger.Lazy<SubscriptionService> accessRightsProvider) {
    return new AccessControlService(sessionProvider, accessRightsProvider);
  }
}
