package ru.quabenix.financialarchitect.core.features.subscription.data.repository;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;

/**
 * Builds the SubscriptionApi from ApiModule. All four providers are read on every get(), so each
 * call can produce a new client with current values.
 */
public final class SubscriptionApiFactory implements d_2<SubscriptionApi> {
  private final ApiModule module;

  private final a<String> baseUrlProvider;

  private final a<TokenInterceptor> interceptorProvider;

  private final a<HeaderInterceptor> clientProvider;

  private final a<e.b.d.f_2> converterProvider;

  public SubscriptionApiFactory(ApiModule module, a<String> baseUrlProvider,
      a<TokenInterceptor> interceptorProvider, a<HeaderInterceptor> clientProvider,
      a<e.b.d.f_2> converterProvider) {
    this.module = module;
    this.baseUrlProvider = baseUrlProvider;
    this.interceptorProvider = interceptorProvider;
    this.clientProvider = clientProvider;
    this.converterProvider = converterProvider;
  }

  public static SubscriptionApiFactory create(ApiModule module, a<String> baseUrlProvider,
      a<TokenInterceptor> interceptorProvider, a<HeaderInterceptor> clientProvider,
      a<e.b.d.f_2> converterProvider) {
    return new SubscriptionApiFactory(module, baseUrlProvider, interceptorProvider, clientProvider, converterProvider);
  }

  /**
   * The result of createApi goes through f.c.g_2.e before it is returned.
   */
  public static SubscriptionApi provideApi(ApiModule module, String baseUrl,
      TokenInterceptor interceptor, HeaderInterceptor client, e.b.d.f_2 converter) {
    return f.c.g_2.e(module.createApi(baseUrl, interceptor, client, converter));
  }

  @Override
  public SubscriptionApi get() {
    return provideApi(module, baseUrlProvider.get(), interceptorProvider.get(), clientProvider.get(), converterProvider.get());
  }
}
