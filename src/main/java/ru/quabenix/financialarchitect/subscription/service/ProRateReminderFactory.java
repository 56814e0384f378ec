package ru.quabenix.financialarchitect.subscription.service;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.services.AnalyticalService;

/**
 * Provider for ProRateReminder. Each get() builds a new reminder from fresh provider values.
 */
public final class ProRateReminderFactory implements d_2<ProRateReminder> {
    private final a<PreferenceStore> preferencesProvider;
    private final a<SubscriptionService> subscriptionServiceProvider;
    private final a<AnalyticalService> analyticalServiceProvider;


    public ProRateReminderFactory(a<PreferenceStore> preferencesProvider, a<SubscriptionService> subscriptionServiceProvider, a<AnalyticalService> analyticalServiceProvider) {
        this.preferencesProvider = preferencesProvider;
        this.subscriptionServiceProvider = subscriptionServiceProvider;
        this.analyticalServiceProvider = analyticalServiceProvider;
    }


    @Override
    public ProRateReminder get() {
        return newInstance(preferencesProvider.get(), subscriptionServiceProvider.get(), analyticalServiceProvider.get());
    }


    public static ProRateReminderFactory create(a<PreferenceStore> preferencesProvider, a<SubscriptionService> subscriptionServiceProvider, a<AnalyticalService> analyticalServiceProvider) {
        return new ProRateReminderFactory(preferencesProvider, subscriptionServiceProvider, analyticalServiceProvider);
    }


    /**
     * The AnalyticalService is passed in as the reminder's clock.
     */
    public static ProRateReminder newInstance(PreferenceStore preferences, SubscriptionService subscriptionService, AnalyticalService clock) {
        return new ProRateReminder(preferences, subscriptionService, clock);
    }
}
