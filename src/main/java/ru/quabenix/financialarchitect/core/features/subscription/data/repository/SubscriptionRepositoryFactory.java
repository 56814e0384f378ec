package ru.quabenix.financialarchitect.core.features.subscription.data.repository;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.core.monetization.ProductRepository;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;

/**
 * get() builds a new SubscriptionRepository on every call, and each build calls setFilter on the
 * data source it is given.
 */
public final class SubscriptionRepositoryFactory implements d_2<SubscriptionRepository> {
  private final a<ProductRepository> dataSourceProvider;

  private final a<DeviceInfo> settingsProvider;

  private final a<SubscriptionApi> apiProvider;

  public SubscriptionRepositoryFactory(a<ProductRepository> dataSourceProvider,
      a<DeviceInfo> settingsProvider, a<SubscriptionApi> apiProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.settingsProvider = settingsProvider;
    this.apiProvider = apiProvider;
  }

  public static SubscriptionRepositoryFactory create(a<ProductRepository> dataSourceProvider,
      a<DeviceInfo> settingsProvider, a<SubscriptionApi> apiProvider) {
    return new SubscriptionRepositoryFactory(dataSourceProvider, settingsProvider, apiProvider);
  }

  /**
   * Gives code outside the providers a way to build a repository from instances it already has.
   */
  public static SubscriptionRepository newInstance(ProductRepository dataSource,
      DeviceInfo settings, SubscriptionApi api) {
    return new SubscriptionRepository(dataSource, settings, api);
  }

  @Override
  public SubscriptionRepository get() {
    // All three providers are read fresh on each get().
    return newInstance(dataSourceProvider.get(), settingsProvider.get(), apiProvider.get());
  }
}
