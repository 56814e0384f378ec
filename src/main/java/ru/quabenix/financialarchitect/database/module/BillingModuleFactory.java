package ru.quabenix.financialarchitect.database.module;

import android.content.Context;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.payment.PaymentViewModel;

/**
 * The context is read when get runs, but the PaymentViewModel provider is passed on unread.
 * BillingServiceProvider reads it only when getBillingService is called while the network is
 * connected.
 */
public final class BillingModuleFactory implements d_2<BillingServiceProvider> {
    private final a<Context> contextProvider;
    private final a<PaymentViewModel> billingProvider;

    public BillingModuleFactory(
            a<Context> contextProvider,
            a<PaymentViewModel> billingProvider) {
        this.contextProvider = contextProvider;
        this.billingProvider = billingProvider;
    }

    @Override
    public BillingServiceProvider get() {
        return newInstance(
                contextProvider.get(),
                billingProvider);
    }

    public static BillingModuleFactory create(
            a<Context> contextProvider,
            a<PaymentViewModel> billingProvider) {

        return new BillingModuleFactory(
                contextProvider,
                billingProvider);
    }

    public static BillingServiceProvider newInstance(
            Context context,
            a<PaymentViewModel> billingProvider) {

        return new BillingServiceProvider(context, billingProvider);
    }
}
