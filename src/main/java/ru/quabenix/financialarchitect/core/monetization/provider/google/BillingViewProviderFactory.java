/*
 * Dagger factory for BillingViewProvider. get resolves the Context at call time but passes the
 * billing and ad providers through unresolved. BillingViewProvider can therefore defer creating
 * them until Play services and network checks pass. Each get call builds a new
 * BillingViewProvider.
 */
package ru.quabenix.financialarchitect.core.monetization.provider.google;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.ads.admob.AdMobBannerFactory;
import ru.quabenix.financialarchitect.billing.google.GoogleBillingService;

public final class BillingViewProviderFactory implements Factory<BillingViewProvider> {
  private final Provider<Context> context;

  private final Provider<GoogleBillingService> billingProvider;

  private final Provider<AdMobBannerFactory> fallbackProvider;

  public BillingViewProviderFactory(Provider<Context> context,
      Provider<GoogleBillingService> billingProvider, Provider<AdMobBannerFactory> fallbackProvider) {
    this.context = context;
    this.billingProvider = billingProvider;
    this.fallbackProvider = fallbackProvider;
  }

  @Override
  public BillingViewProvider get() {
    // Only the Context is resolved here. The other two stay as Providers so that their instances
    // are created lazily.
    return newInstance(context.get(), billingProvider, fallbackProvider);
  }

  public static BillingViewProviderFactory create(Provider<Context> context,
      Provider<GoogleBillingService> billingProvider, Provider<AdMobBannerFactory> fallbackProvider) {
    return new BillingViewProviderFactory(context, billingProvider, fallbackProvider);
  }

  /**
   * Static entry point that Dagger-generated code can call when it already holds the Context and
   * both providers.
   */
  public static BillingViewProvider newInstance(Context context,
      Provider<GoogleBillingService> billingProvider, Provider<AdMobBannerFactory> fallbackProvider) {
    return new BillingViewProvider(context, billingProvider, fallbackProvider);
  }
}
