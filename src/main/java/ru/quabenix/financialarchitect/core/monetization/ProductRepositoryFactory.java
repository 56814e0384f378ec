/*
 * Dagger factory for ProductRepository. get resolves both injected providers on each call and
 * builds a new repository from them, so this class does no caching of its own.
 */
package ru.quabenix.financialarchitect.core.monetization;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.database.module.BillingServiceProvider;
import ru.quabenix.financialarchitect.core.monetization.provider.google.BillingViewProvider;

public final class ProductRepositoryFactory implements Factory<ProductRepository> {
  private final Provider<BillingViewProvider> primarySource;

  private final Provider<BillingServiceProvider> fallbackSource;

  public ProductRepositoryFactory(Provider<BillingViewProvider> primarySource,
      Provider<BillingServiceProvider> fallbackSource) {
    this.primarySource = primarySource;
    this.fallbackSource = fallbackSource;
  }

  @Override
  public ProductRepository get() {
    // Resolves both providers immediately, unlike BillingViewProviderFactory, which passes its
    // providers through unresolved.
    return newInstance(primarySource.get(), fallbackSource.get());
  }

  public static ProductRepositoryFactory create(Provider<BillingViewProvider> primarySource,
      Provider<BillingServiceProvider> fallbackSource) {
    return new ProductRepositoryFactory(primarySource, fallbackSource);
  }

  /**
   * Static entry point that Dagger-generated code can call to build a repository directly from
   * already resolved instances.
   */
  public static ProductRepository newInstance(BillingViewProvider primarySource,
      BillingServiceProvider fallbackSource) {
    return new ProductRepository(primarySource, fallbackSource);
  }
}
