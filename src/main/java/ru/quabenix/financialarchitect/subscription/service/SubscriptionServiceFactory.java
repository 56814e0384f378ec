package ru.quabenix.financialarchitect.subscription.service;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.subscription.SubscriptionApi;
import ru.quabenix.financialarchitect.subscription.db.SubscriptionDao;

/**
 * Each get() builds a new SubscriptionService with its own subject, so callers share subscription
 * state only if they share the instance.
 */
public final class SubscriptionServiceFactory implements d_2<SubscriptionService> {
    private final a<SubscriptionApi> subscriptionApiProvider;
    private final a<SubscriptionDao> subscriptionDaoProvider;

    public SubscriptionServiceFactory(a<SubscriptionApi> subscriptionApiProvider, a<SubscriptionDao> subscriptionDaoProvider) {
        this.subscriptionApiProvider = subscriptionApiProvider;
        this.subscriptionDaoProvider = subscriptionDaoProvider;
    }


    @Override
    public SubscriptionService get() {
        return newInstance(subscriptionApiProvider.get(), subscriptionDaoProvider.get());
    }

    public static SubscriptionServiceFactory create(a<SubscriptionApi> subscriptionApiProvider, a<SubscriptionDao> subscriptionDaoProvider) {
        return new SubscriptionServiceFactory(subscriptionApiProvider, subscriptionDaoProvider);
    }

    /**
     * The SubscriptionApi goes in as localStore and the SubscriptionDao as remoteStore, matching
     * the constructor's parameter order.
     */
    public static SubscriptionService newInstance(SubscriptionApi localStore, SubscriptionDao remoteStore) {
        return new SubscriptionService(localStore, remoteStore);
    }
}
