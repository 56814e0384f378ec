/*
 * Supplies SubscriptionRepository instances by taking the data source, device settings and API
 * from their providers on each get and handing them to the constructor through newInstance.
 */
package ru.quabenix.financialarchitect.core.features.subscription.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.core.monetization.ProductRepository;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public final class SubscriptionRepositoryFactory implements Factory<SubscriptionRepository> {
  private final Provider<ProductRepository> dataSourceProvider;

  private final Provider<DeviceInfo> settingsProvider;

  private final Provider<SubscriptionApi> apiProvider;

  public SubscriptionRepositoryFactory(Provider<ProductRepository> dataSourceProvider,
      Provider<DeviceInfo> settingsProvider, Provider<SubscriptionApi> apiProvider) {
    // The providers are only stored here; none of them is resolved until get runs.
    this.dataSourceProvider = dataSourceProvider;
    this.settingsProvider = settingsProvider;
    this.apiProvider = apiProvider;
  }

  public static SubscriptionRepositoryFactory create(Provider<ProductRepository> dataSourceProvider,
      Provider<DeviceInfo> settingsProvider, Provider<SubscriptionApi> apiProvider) {
    return new SubscriptionRepositoryFactory(dataSourceProvider, settingsProvider, apiProvider);
  }

  public static SubscriptionRepository newInstance(ProductRepository dataSource,
      DeviceInfo settings, SubscriptionApi api) {
    return new SubscriptionRepository(dataSource, settings, api);
  }

  @Override
  public SubscriptionRepository get() {
    // No instance is kept, so every get builds a new repository, and each construction installs
    // the filter on the data source again.
    return newInstance(dataSourceProvider.get(), settingsProvider.get(), apiProvider.get());
  }
}
