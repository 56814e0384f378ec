package ru.quabenix.financialarchitect.subscription.service;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.services.AnalyticalService;

/**
 * Provider for ProRateReminder. Each get() builds a new reminder from fresh provider values.
 */
public final class ProRateReminderFactory implements Factory<ProRateReminder> {
    private final Provider<PreferenceStore> preferencesProvider;
    private final Provider<SubscriptionService> subscriptionServiceProvider;
    private final Provider<AnalyticalService> analyticalServiceProvider;


    public ProRateReminderFactory(Provider<PreferenceStore> preferencesProvider, Provider<SubscriptionService> subscriptionServiceProvider, Provider<AnalyticalService> analyticalServiceProvider) {
        this.preferencesProvider = preferencesProvider;
        this.subscriptionServiceProvider = subscriptionServiceProvider;
        this.analyticalServiceProvider = analyticalServiceProvider;
    }


    @Override
    public ProRateReminder get() {
        return newInstance(preferencesProvider.get(), subscriptionServiceProvider.get(), analyticalServiceProvider.get());
    }


    public static ProRateReminderFactory create(Provider<PreferenceStore> preferencesProvider, Provider<SubscriptionService> subscriptionServiceProvider, Provider<AnalyticalService> analyticalServiceProvider) {
        return new ProRateReminderFactory(preferencesProvider, subscriptionServiceProvider, analyticalServiceProvider);
    }


    /**
     * The AnalyticalService is passed in as the reminder's clock.
     */
    public static ProRateReminder newInstance(PreferenceStore preferences, SubscriptionService subscriptionService, AnalyticalService clock) {
        return new ProRateReminder(preferences, subscriptionService, clock);
    }
}
