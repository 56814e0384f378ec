/*
 * Ties Google services to Play services availability. When they are available, it supplies the
 * AdMob banner factory as the view factory. The Google billing service is supplied as the product
 * source only when the device also has a network connection. Both are held as Providers and
 * resolved only when one of these methods is called, so nothing is created while Play services are
 * missing.
 */
package ru.quabenix.financialarchitect.core.monetization.provider.google;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.core.monetization.ViewFactoryProvider;
import ru.quabenix.financialarchitect.core.monetization.product.ProductSource;
import ru.quabenix.financialarchitect.ads.admob.AdMobBannerFactory;
import ru.quabenix.financialarchitect.billing.google.GoogleBillingService;
import ru.quabenix.financialarchitect.core.monetization.view.ViewFactory;
import ru.quabenix.financialarchitect.service.network.NetworkStatus;

public class BillingViewProvider implements ViewFactoryProvider {
    private final Context context;
    private final Provider<GoogleBillingService> billing;
    private final Provider<AdMobBannerFactory> fallbackFactory;

    public BillingViewProvider(Context context, Provider<GoogleBillingService> billing, Provider<AdMobBannerFactory> fallbackFactory) {
        this.context = context;
        this.billing = billing;
        this.fallbackFactory = fallbackFactory;
    }

    @Override
    public ViewFactory getViewFactory() {
        if (!isBillingAvailable()) {
            // A null result makes ViewSlot fall back to the blank ViewFactory.
            return null;
        }
        return fallbackFactory.get();
    }

    public ProductSource getBillingSource() {
        if (isBillingAvailable() && NetworkStatus.get(context).isConnected()) {
            return billing.get();
        }
        // A null result makes ProductRepository.collectSources leave the primary source out.
        return null;
    }

    public boolean isBillingAvailable() {
        // GoogleApiAvailabilityLight returns 0, ConnectionResult.SUCCESS, when Play services are
        // usable on this device.
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }
}
