/*
 * Dagger factory that supplies SyncApi by delegating to SyncModule. Each get call pulls the base
 * URL, both interceptors and Gson fresh from their providers. It then calls provideSyncApi, which
 * builds a new OkHttpClient and Retrofit instance every time. If the module returns null,
 * checkNotNullFromProvides throws and does not hand out the null.
 */
package ru.quabenix.financialarchitect.sync.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;
import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.sync.SyncApi;

public final class SyncApiFactory implements Factory<SyncApi> {
  private final SyncModule module;

  /**
   * This is the base URL that Retrofit resolves every SyncApi path against.
   */
  private final Provider<String> baseUrlProvider;

  private final Provider<TokenInterceptor> authInterceptorProvider;

  private final Provider<HeaderInterceptor> requestInterceptorProvider;

  private final Provider<Gson> gsonProvider;

  public SyncApiFactory(SyncModule module,
      Provider<String> baseUrlProvider,
      Provider<TokenInterceptor> authInterceptorProvider,
      Provider<HeaderInterceptor> requestInterceptorProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.baseUrlProvider = baseUrlProvider;
    this.authInterceptorProvider = authInterceptorProvider;
    this.requestInterceptorProvider = requestInterceptorProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * Nothing is cached here. Two get calls produce two separate SyncApi clients.
   */
  @Override
  public SyncApi get() {
    return provideSyncApi(module, baseUrlProvider.get(), authInterceptorProvider.get(), requestInterceptorProvider.get(), gsonProvider.get());
  }

  public static SyncApiFactory create(SyncModule module, Provider<String> baseUrlProvider,
      Provider<TokenInterceptor> authInterceptorProvider,
      Provider<HeaderInterceptor> requestInterceptorProvider,
      Provider<Gson> gsonProvider) {
    return new SyncApiFactory(module, baseUrlProvider, authInterceptorProvider, requestInterceptorProvider, gsonProvider);
  }

  /**
   * The static form lets callers that already hold the dependencies skip the providers.
   */
  public static SyncApi provideSyncApi(SyncModule instance, String baseUrl,
      TokenInterceptor authInterceptor, HeaderInterceptor requestInterceptor, Gson gson) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSyncApi(baseUrl, authInterceptor, requestInterceptor, gson));
  }
}
