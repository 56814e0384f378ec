/*
 * Builds a new AuthService on each get, reading the context, API and device info from their
 * providers at that moment. create wraps the providers, and newInstance performs the same
 * construction for callers that already hold the three values.
 */
package ru.quabenix.financialarchitect.auth;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.network.auth.AuthApi;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public final class AuthServiceFactory implements Factory<AuthService> {
  private final Provider<Context> contextProvider;

  private final Provider<AuthApi> apiProvider;

  private final Provider<DeviceInfo> settingsProvider;

  public AuthServiceFactory(Provider<Context> contextProvider, Provider<AuthApi> apiProvider,
      Provider<DeviceInfo> settingsProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public AuthService get() {
    // The providers are asked here on each get, not in the constructor, so each AuthService
    // receives whatever they supply at that time.
    return newInstance(contextProvider.get(), apiProvider.get(), settingsProvider.get());
  }

  public static AuthServiceFactory create(Provider<Context> contextProvider,
      Provider<AuthApi> apiProvider, Provider<DeviceInfo> settingsProvider) {
    return new AuthServiceFactory(contextProvider, apiProvider, settingsProvider);
  }

  public static AuthService newInstance(Context context, AuthApi api, DeviceInfo settings) {
    return new AuthService(context, api, settings);
  }
}
