/*
 * Injection factory for BillingServiceProvider: get resolves the context right away but passes the
 * view-model provider itself, so a PaymentViewModel is only obtained when the billing service is
 * requested. create and newInstance are static shortcuts for the same construction.
 */
package ru.quabenix.financialarchitect.database.module;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.payment.PaymentViewModel;

public final class BillingModuleFactory implements Factory<BillingServiceProvider> {
    private final Provider<Context> contextProvider;
    private final Provider<PaymentViewModel> billingProvider;

    public BillingModuleFactory(
            Provider<Context> contextProvider,
            Provider<PaymentViewModel> billingProvider) {
        this.contextProvider = contextProvider;
        this.billingProvider = billingProvider;
    }

    @Override
    public BillingServiceProvider get() {
        // billingProvider is passed unresolved; BillingServiceProvider calls its get only while
        // the network is connected.
        return newInstance(
                contextProvider.get(),
                billingProvider);
    }

    public static BillingModuleFactory create(
            Provider<Context> contextProvider,
            Provider<PaymentViewModel> billingProvider) {

        return new BillingModuleFactory(
                contextProvider,
                billingProvider);
    }

    public static BillingServiceProvider newInstance(
            Context context,
            Provider<PaymentViewModel> billingProvider) {

        return new BillingServiceProvider(context, billingProvider);
    }
}
