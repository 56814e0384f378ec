/*
 * Dagger Factory that produces a PartnershipConfirmer from a SubscriptionApi provider and a
 * SubscriptionService provider, resolving both again on each get call.
 */
package ru.quabenix.financialarchitect.subscription.service;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.subscription.SubscriptionApi;

public final class PartnershipConfirmerFactory implements Factory<PartnershipConfirmer> {
    private final Provider<SubscriptionApi> repositoryProvider;
    private final Provider<SubscriptionService> serviceProvider;

    public PartnershipConfirmerFactory(Provider<SubscriptionApi> repositoryProvider, Provider<SubscriptionService> serviceProvider) {
        this.repositoryProvider = repositoryProvider;
        this.serviceProvider = serviceProvider;
    }

    @Override
    public PartnershipConfirmer get() {
        // Argument order follows the constructor: the API first, then the service.
        return newInstance(repositoryProvider.get(), serviceProvider.get());
    }

    /**
     * Stores the providers only; no confirmer is built until get is called.
     */
    public static PartnershipConfirmerFactory create(Provider<SubscriptionApi> repositoryProvider, Provider<SubscriptionService> serviceProvider) {
        return new PartnershipConfirmerFactory(repositoryProvider, serviceProvider);
    }

    /**
     * Builds a confirmer from ready instances without going through the providers.
     */
    public static PartnershipConfirmer newInstance(SubscriptionApi subscriptionRepository, SubscriptionService subscriptionService) {
        return new PartnershipConfirmer(subscriptionRepository, subscriptionService);
    }
}
