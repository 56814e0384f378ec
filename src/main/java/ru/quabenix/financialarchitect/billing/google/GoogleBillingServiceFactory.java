package ru.quabenix.financialarchitect.billing.google;

import android.content.Context;

import f.c.d_2;

import h.a.a;

/**
 * Each get builds a new GoogleBillingService, and each one opens its own billing connection in its
 * constructor.
 */
public final class GoogleBillingServiceFactory implements d_2<GoogleBillingService> {
    private final a<Context> contextProvider;

    public GoogleBillingServiceFactory(a<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public GoogleBillingService get() {
        return newInstance(contextProvider.get());
    }

    public static GoogleBillingServiceFactory create(a<Context> contextProvider) {
        return new GoogleBillingServiceFactory(contextProvider);
    }

    public static GoogleBillingService newInstance(Context context) {
        return new GoogleBillingService(context);
    }
}
