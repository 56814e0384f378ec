/*
 * Dagger factory for PaymentViewModel. get takes a fresh api, dao and device info from the three
 * providers on each call and passes them to newInstance, so every get returns a new view model.
 * The static methods create and newInstance let wiring code obtain either the factory or an
 * instance directly.
 */
package ru.quabenix.financialarchitect.payment;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public final class PaymentViewModelFactory implements Factory<PaymentViewModel> {
  private final Provider<PaymentApi> apiProvider;

  private final Provider<PaymentOptionsDao> daoProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  public PaymentViewModelFactory(Provider<PaymentApi> apiProvider,
      Provider<PaymentOptionsDao> daoProvider, Provider<DeviceInfo> deviceInfoProvider) {
    this.apiProvider = apiProvider;
    this.daoProvider = daoProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public PaymentViewModel get() {
    return newInstance(apiProvider.get(), daoProvider.get(), deviceInfoProvider.get());
  }

  public static PaymentViewModelFactory create(Provider<PaymentApi> apiProvider,
      Provider<PaymentOptionsDao> daoProvider, Provider<DeviceInfo> deviceInfoProvider) {
    return new PaymentViewModelFactory(apiProvider, daoProvider, deviceInfoProvider);
  }

  public static PaymentViewModel newInstance(PaymentApi api, PaymentOptionsDao dao, DeviceInfo deviceInfo) {
    return new PaymentViewModel(api, dao, deviceInfo);
  }
}
