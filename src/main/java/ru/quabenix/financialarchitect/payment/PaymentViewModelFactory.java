package ru.quabenix.financialarchitect.payment;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public final class PaymentViewModelFactory implements d_2<PaymentViewModel> {
  private final a<PaymentApi> apiProvider;

  private final a<PaymentOptionsDao> daoProvider;

  private final a<DeviceInfo> deviceInfoProvider;

  public PaymentViewModelFactory(a<PaymentApi> apiProvider,
      a<PaymentOptionsDao> daoProvider, a<DeviceInfo> deviceInfoProvider) {
    this.apiProvider = apiProvider;
    this.daoProvider = daoProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public PaymentViewModel get() {
    return newInstance(apiProvider.get(), daoProvider.get(), deviceInfoProvider.get());
  }

  public static PaymentViewModelFactory create(a<PaymentApi> apiProvider,
      a<PaymentOptionsDao> daoProvider, a<DeviceInfo> deviceInfoProvider) {
    return new PaymentViewModelFactory(apiProvider, daoProvider, deviceInfoProvider);
  }

  public static PaymentViewModel newInstance(PaymentApi api, PaymentOptionsDao dao, DeviceInfo deviceInfo) {
    return new PaymentViewModel(api, dao, deviceInfo);
  }
}
