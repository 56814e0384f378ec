package ru.quabenix.financialarchitect.core.monetization;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.database.module.BillingServiceProvider;
import ru.quabenix.financialarchitect.core.monetization.provider.google.BillingViewProvider;

/**
 * Each get() call creates a new ProductRepository; create() only stores the two arguments.
 */
public final class ProductRepositoryFactory implements d_2<ProductRepository> {
  private final a<BillingViewProvider> primarySource;

  private final a<BillingServiceProvider> fallbackSource;

  public ProductRepositoryFactory(a<BillingViewProvider> primarySource,
      a<BillingServiceProvider> fallbackSource) {
    this.primarySource = primarySource;
    this.fallbackSource = fallbackSource;
  }

  @Override
  public ProductRepository get() {
    // Both dependencies are resolved here, once per repository.
    return newInstance(primarySource.get(), fallbackSource.get());
  }

  public static ProductRepositoryFactory create(a<BillingViewProvider> primarySource,
      a<BillingServiceProvider> fallbackSource) {
    return new ProductRepositoryFactory(primarySource, fallbackSource);
  }

  public static ProductRepository newInstance(BillingViewProvider primarySource,
      BillingServiceProvider fallbackSource) {
    return new ProductRepository(primarySource, fallbackSource);
  }
}
