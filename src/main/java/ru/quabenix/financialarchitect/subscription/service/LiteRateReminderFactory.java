/*
 * Dagger Factory that builds a LiteRateReminder from three providers; get resolves them on every
 * call, so each call yields a new reminder.
 */
package ru.quabenix.financialarchitect.subscription.service;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.services.AnalyticalService;

public final class LiteRateReminderFactory implements Factory<LiteRateReminder> {
    private final Provider<PreferenceStore> preferencesProvider;
    private final Provider<SubscriptionService> subscriptionServiceProvider;
    private final Provider<AnalyticalService> analyticalServiceProvider;

    public LiteRateReminderFactory(Provider<PreferenceStore> preferencesProvider, Provider<SubscriptionService> subscriptionServiceProvider, Provider<AnalyticalService> analyticalServiceProvider) {
        this.preferencesProvider = preferencesProvider;
        this.subscriptionServiceProvider = subscriptionServiceProvider;
        this.analyticalServiceProvider = analyticalServiceProvider;
    }

    /**
     * Provider order must match the constructor: preferences, then subscription service, then the
     * AnalyticalService passed in as clock.
     */
    @Override
    public LiteRateReminder get() {
        return newInstance(
                preferencesProvider.get(),
                subscriptionServiceProvider.get(),
                analyticalServiceProvider.get()
        );
    }

    /**
     * Static entry point for wiring; it only stores the providers and resolves nothing until get
     * is called.
     */
    public static LiteRateReminderFactory create(Provider<PreferenceStore> preferencesProvider, Provider<SubscriptionService> subscriptionServiceProvider, Provider<AnalyticalService> analyticalServiceProvider) {
        return new LiteRateReminderFactory(preferencesProvider, subscriptionServiceProvider, analyticalServiceProvider);
    }

    /**
     * Builds the reminder directly from instances already in hand, without going through the
     * providers.
     */
    public static LiteRateReminder newInstance(PreferenceStore preferences, SubscriptionService subscriptionService, AnalyticalService clock) {
        return new LiteRateReminder(preferences, subscriptionService, clock);
    }
}
