/*
 * Dagger Factory that builds a SubscriptionService from a SubscriptionApi provider and a
 * SubscriptionDao provider, resolving both again on every get call.
 */
package ru.quabenix.financialarchitect.subscription.service;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.subscription.SubscriptionApi;
import ru.quabenix.financialarchitect.subscription.db.SubscriptionDao;

public final class SubscriptionServiceFactory implements Factory<SubscriptionService> {
    private final Provider<SubscriptionApi> subscriptionApiProvider;
    private final Provider<SubscriptionDao> subscriptionDaoProvider;

    public SubscriptionServiceFactory(Provider<SubscriptionApi> subscriptionApiProvider, Provider<SubscriptionDao> subscriptionDaoProvider) {
        this.subscriptionApiProvider = subscriptionApiProvider;
        this.subscriptionDaoProvider = subscriptionDaoProvider;
    }


    @Override
    public SubscriptionService get() {
        // Each call creates a separate service with its own subject, so no cached value is shared
        // between the instances it returns.
        return newInstance(subscriptionApiProvider.get(), subscriptionDaoProvider.get());
    }

    public static SubscriptionServiceFactory create(Provider<SubscriptionApi> subscriptionApiProvider, Provider<SubscriptionDao> subscriptionDaoProvider) {
        return new SubscriptionServiceFactory(subscriptionApiProvider, subscriptionDaoProvider);
    }

    /**
     * The API instance becomes localStore and the DAO becomes remoteStore, matching the
     * constructor's parameter order.
     */
    public static SubscriptionService newInstance(SubscriptionApi localStore, SubscriptionDao remoteStore) {
        return new SubscriptionService(localStore, remoteStore);
    }
}
