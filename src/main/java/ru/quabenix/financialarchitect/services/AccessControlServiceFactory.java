package ru.quabenix.financialarchitect.services;

import f.c.c_2;
import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionService;

/**
 * Each get() builds a new AccessControlService. Nothing is cached here.
 */
public final class AccessControlServiceFactory implements d_2<AccessControlService> {
  private final a<AuthService> sessionProvider;

  private final a<SubscriptionService> accessRightsProvider;

  public AccessControlServiceFactory(a<AuthService> sessionProvider,
      a<SubscriptionService> accessRightsProvider) {
    this.sessionProvider = sessionProvider;
    this.accessRightsProvider = accessRightsProvider;
  }

  @Override
  public AccessControlService get() {
    // The providers pass through c_2.a because the stored fields are h.a.a while the constructor
    // takes f.a.
    return newAccessControlService(c_2.a(sessionProvider),c_2.a(accessRightsProvider));
  }

  public static AccessControlServiceFactory create(a<AuthService> sessionProvider,
      a<SubscriptionService> accessRightsProvider) {
    return new AccessControlServiceFactory(sessionProvider, accessRightsProvider);
  }

  public static AccessControlService newAccessControlService(f.a<AuthService> sessionProvider,
      f.a<SubscriptionService> accessRightsProvider) {
    return new AccessControlService(sessionProvider, accessRightsProvider);
  }
}
