/*
 * Dagger factory for PartnerService. get() asks each provider for a value on every call and builds
 * a new service from them. newInstance builds one from dependencies that are already at hand, and
 * create wraps the three providers in a factory.
 */
package ru.quabenix.financialarchitect.partner;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.partner.storage.PartnerDao;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public final class PartnerServiceFactory implements Factory<PartnerService> {
  private final Provider<PartnerApi> apiProvider;

  private final Provider<PartnerDao> daoProvider;

  private final Provider<DeviceInfo> preferencesProvider;

  public PartnerServiceFactory(Provider<PartnerApi> apiProvider,
      Provider<PartnerDao> daoProvider, Provider<DeviceInfo> preferencesProvider) {
    this.apiProvider = apiProvider;
    this.daoProvider = daoProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public PartnerService get() {
    // Providers are read in the constructor's parameter order: api, dao, preferences.
    return newInstance(apiProvider.get(), daoProvider.get(), preferencesProvider.get());
  }

  public static PartnerServiceFactory create(Provider<PartnerApi> apiProvider,
      Provider<PartnerDao> daoProvider, Provider<DeviceInfo> preferencesProvider) {
    return new PartnerServiceFactory(apiProvider, daoProvider, preferencesProvider);
  }

  public static PartnerService newInstance(PartnerApi api, PartnerDao dao, DeviceInfo preferences) {
    return new PartnerService(api, dao, preferences);
  }
}
