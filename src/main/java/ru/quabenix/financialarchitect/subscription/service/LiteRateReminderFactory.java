package ru.quabenix.financialarchitect.subscription.service;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.services.AnalyticalService;

/**
 * Provider for LiteRateReminder. Each get() builds a new reminder from fresh provider values.
 */
public final class LiteRateReminderFactory implements d_2<LiteRateReminder> {
    private final a<PreferenceStore> preferencesProvider;
    private final a<SubscriptionService> subscriptionServiceProvider;
    private final a<AnalyticalService> analyticalServiceProvider;

    public LiteRateReminderFactory(a<PreferenceStore> preferencesProvider, a<SubscriptionService> subscriptionServiceProvider, a<AnalyticalService> analyticalServiceProvider) {
        this.preferencesProvider = preferencesProvider;
        this.subscriptionServiceProvider = subscriptionServiceProvider;
        this.analyticalServiceProvider = analyticalServiceProvider;
    }

    @Override
    public LiteRateReminder get() {
        return newInstance(
                preferencesProvider.get(),
                subscriptionServiceProvider.get(),
                analyticalServiceProvider.get()
        );
    }

    public static LiteRateReminderFactory create(a<PreferenceStore> preferencesProvider, a<SubscriptionService> subscriptionServiceProvider, a<AnalyticalService> analyticalServiceProvider) {
        return new LiteRateReminderFactory(preferencesProvider, subscriptionServiceProvider, analyticalServiceProvider);
    }

    /**
     * The AnalyticalService becomes the reminder's clock. The reminder uses it only through
     * getMinCreateTime, to place the first reminder date.
     */
    public static LiteRateReminder newInstance(PreferenceStore preferences, SubscriptionService subscriptionService, AnalyticalService clock) {
        return new LiteRateReminder(preferences, subscriptionService, clock);
    }
}
