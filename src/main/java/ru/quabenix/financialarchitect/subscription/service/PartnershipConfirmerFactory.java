package ru.quabenix.financialarchitect.subscription.service;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.subscription.SubscriptionApi;

/**
 * Provider for PartnershipConfirmer. Each get() pulls fresh provider values and builds a new
 * instance, with no caching.
 */
public final class PartnershipConfirmerFactory implements d_2<PartnershipConfirmer> {
    private final a<SubscriptionApi> repositoryProvider;
    private final a<SubscriptionService> serviceProvider;

    public PartnershipConfirmerFactory(a<SubscriptionApi> repositoryProvider, a<SubscriptionService> serviceProvider) {
        this.repositoryProvider = repositoryProvider;
        this.serviceProvider = serviceProvider;
    }

    @Override
    public PartnershipConfirmer get() {
        return newInstance(repositoryProvider.get(), serviceProvider.get());
    }

    public static PartnershipConfirmerFactory create(a<SubscriptionApi> repositoryProvider, a<SubscriptionService> serviceProvider) {
        return new PartnershipConfirmerFactory(repositoryProvider, serviceProvider);
    }

    /**
     * Direct construction helper, so get() and callers that already hold the dependencies build it
     * the same way.
     */
    public static PartnershipConfirmer newInstance(SubscriptionApi subscriptionRepository, SubscriptionService subscriptionService) {
        return new PartnershipConfirmer(subscriptionRepository, subscriptionService);
    }
}
