package ru.quabenix.financialarchitect.core.monetization.provider.google;

import android.content.Context;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.ads.admob.AdMobBannerFactory;
import ru.quabenix.financialarchitect.billing.google.GoogleBillingService;

/**
 * Builds a BillingViewProvider; only the context is resolved when get() runs.
 */
public final class BillingViewProviderFactory implements d_2<BillingViewProvider> {
  private final a<Context> context;

  private final a<GoogleBillingService> billingProvider;

  private final a<AdMobBannerFactory> fallbackProvider;

  public BillingViewProviderFactory(a<Context> context,
      a<GoogleBillingService> billingProvider, a<AdMobBannerFactory> fallbackProvider) {
    this.context = context;
    this.billingProvider = billingProvider;
    this.fallbackProvider = fallbackProvider;
  }

  @Override
  public BillingViewProvider get() {
    // The billing and fallback arguments stay unresolved; BillingViewProvider calls get() on them
    // only inside getViewFactory and getBillingSource.
    return newInstance(context.get(), billingProvider, fallbackProvider);
  }

  public static BillingViewProviderFactory create(a<Context> context,
      a<GoogleBillingService> billingProvider, a<AdMobBannerFactory> fallbackProvider) {
    return new BillingViewProviderFactory(context, billingProvider, fallbackProvider);
  }

  public static BillingViewProvider newInstance(Context context,
      a<GoogleBillingService> billingProvider, a<AdMobBannerFactory> fallbackProvider) {
    return new BillingViewProvider(context, billingProvider, fallbackProvider);
  }
}
