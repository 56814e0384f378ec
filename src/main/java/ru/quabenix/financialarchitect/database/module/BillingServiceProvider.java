/*
 * Hands out the view factory and, only while the network is connected, the product source used for
 * billing.
 */
package ru.quabenix.financialarchitect.database.module;

import android.content.Context;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.service.network.NetworkStatus;
import ru.quabenix.financialarchitect.core.monetization.ViewFactoryProvider;
import ru.quabenix.financialarchitect.core.monetization.ViewFactoryResolver;
import ru.quabenix.financialarchitect.core.monetization.view.ViewFactory;
import ru.quabenix.financialarchitect.core.monetization.product.ProductSource;
import ru.quabenix.financialarchitect.payment.PaymentViewModel;

public class BillingServiceProvider implements ViewFactoryProvider {
    private final Context context;
    private final Provider<PaymentViewModel> daoProvider;

    public BillingServiceProvider(Context context, Provider<PaymentViewModel> daoProvider) {
        this.context = context;
        this.daoProvider = daoProvider;
    }

    @Override
    public ViewFactory getViewFactory() {
        // The choice of factory is left to ViewFactoryResolver, which receives this provider.
        return ViewFactoryResolver.resolve(this);
    }

    /**
     * Returns null when offline, so callers must check; when online it returns what the injected
     * provider gives, a PaymentViewModel used as the ProductSource.
     */
    public ProductSource getBillingService() {
        if (!isAvailable()) {
            return null;
        }

        return daoProvider.get();
    }

    public boolean isAvailable() {
        // Checked on every call, so the result follows the current connection state.
        return NetworkStatus.get(context).isConnected();
    }
}
