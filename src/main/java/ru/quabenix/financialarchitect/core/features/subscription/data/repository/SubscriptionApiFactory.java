/*
 * Supplies SubscriptionApi instances by taking the base URL, both interceptors and the Gson
 * instance from their providers and passing them to ApiModule.createApi. The static create builds
 * the factory, and provideApi builds the API directly from plain values without a factory
 * instance.
 */
package ru.quabenix.financialarchitect.core.features.subscription.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;

public final class SubscriptionApiFactory implements Factory<SubscriptionApi> {
  private final ApiModule module;

  private final Provider<String> baseUrlProvider;

  private final Provider<TokenInterceptor> interceptorProvider;

  private final Provider<HeaderInterceptor> clientProvider;

  private final Provider<com.google.gson.Gson> converterProvider;

  public SubscriptionApiFactory(ApiModule module, Provider<String> baseUrlProvider,
      Provider<TokenInterceptor> interceptorProvider, Provider<HeaderInterceptor> clientProvider,
      Provider<com.google.gson.Gson> converterProvider) {
    // The providers are only stored here; none of them is resolved until get runs.
    this.module = module;
    this.baseUrlProvider = baseUrlProvider;
    this.interceptorProvider = interceptorProvider;
    this.clientProvider = clientProvider;
    this.converterProvider = converterProvider;
  }

  public static SubscriptionApiFactory create(ApiModule module, Provider<String> baseUrlProvider,
      Provider<TokenInterceptor> interceptorProvider, Provider<HeaderInterceptor> clientProvider,
      Provider<com.google.gson.Gson> converterProvider) {
    return new SubscriptionApiFactory(module, baseUrlProvider, interceptorProvider, clientProvider, converterProvider);
  }

  /**
   * The result of createApi goes through Preconditions.checkNotNullFromProvides before it is returned.
   */
  public static SubscriptionApi provideApi(ApiModule module, String baseUrl,
      TokenInterceptor interceptor, HeaderInterceptor client, com.google.gson.Gson converter) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createApi(baseUrl, interceptor, client, converter));
  }

  @Override
  public SubscriptionApi get() {
    // Nothing here caches the result, so each get call builds a new OkHttp client, a new Retrofit
    // instance and a new API object.
    return provideApi(module, baseUrlProvider.get(), interceptorProvider.get(), clientProvider.get(), converterProvider.get());
  }
}
