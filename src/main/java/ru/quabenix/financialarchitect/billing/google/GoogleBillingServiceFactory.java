/*
 * Injection factory for the billing service: get pulls a context from the provider and builds a
 * new GoogleBillingService each time, which also starts a billing connection. create and
 * newInstance are static shortcuts for the same steps.
 */
package ru.quabenix.financialarchitect.billing.google;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GoogleBillingServiceFactory implements Factory<GoogleBillingService> {
    private final Provider<Context> contextProvider;

    public GoogleBillingServiceFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public GoogleBillingService get() {
        return newInstance(contextProvider.get());
    }

    public static GoogleBillingServiceFactory create(Provider<Context> contextProvider) {
        return new GoogleBillingServiceFactory(contextProvider);
    }

    public static GoogleBillingService newInstance(Context context) {
        return new GoogleBillingService(context);
    }
}
