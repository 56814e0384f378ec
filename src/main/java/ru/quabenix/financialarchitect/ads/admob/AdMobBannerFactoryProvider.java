/*
 * Supplies AdMobBannerFactory objects for dependency injection: one shared provider lives in a
 * lazily loaded holder class, while get and newInstance create a fresh factory on every call.
 */
package ru.quabenix.financialarchitect.ads.admob;

import dagger.internal.Factory;

public final class AdMobBannerFactoryProvider implements Factory<AdMobBannerFactory> {

  @Override
  public AdMobBannerFactory get() {
    return newInstance();
  }

  public static AdMobBannerFactoryProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static AdMobBannerFactory newInstance() {
    return new AdMobBannerFactory();
  }

  private static final class InstanceHolder {
    private static final AdMobBannerFactoryProvider INSTANCE = new AdMobBannerFactoryProvider();
  }
}
