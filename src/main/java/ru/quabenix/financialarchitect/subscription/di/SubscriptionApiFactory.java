/*
 * Supplies SubscriptionApi to Dagger. On each get() it reads the base URL, TokenInterceptor,
 * HeaderInterceptor and Gson from their providers and passes them to
 * NetworkModule.provideSubscriptionApi. The static provideSubscriptionApi wraps that call with a
 * null check, and create() only constructs the factory.
 */
package ru.quabenix.financialarchitect.subscription.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.subscription.SubscriptionApi;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;

public final class SubscriptionApiFactory implements Factory<SubscriptionApi> {
  private final NetworkModule module;

  private final Provider<String> baseUrl;

  /**
   * Supplies the TokenInterceptor, which is passed on as authHeadersInterceptor.
   */
  private final Provider<TokenInterceptor> converterFactory;

  /**
   * Supplies the HeaderInterceptor, which is passed on as loggingInterceptor.
   */
  private final Provider<HeaderInterceptor> clientFactory;

  /**
   * Supplies the Gson instance that the module hands to GsonConverterFactory.
   */
  private final Provider<Gson> callAdapterFactory;

  public SubscriptionApiFactory(NetworkModule module, Provider<String> baseUrl,
      Provider<TokenInterceptor> converterFactory, Provider<HeaderInterceptor> clientFactory,
      Provider<Gson> callAdapterFactory) {
    this.module = module;
    this.baseUrl = baseUrl;
    this.converterFactory = converterFactory;
    this.clientFactory = clientFactory;
    this.callAdapterFactory = callAdapterFactory;
  }

  @Override
  public SubscriptionApi get() {
    // Each get() pulls fresh values from all four providers and builds a new client; nothing is
    // cached here.
    return provideSubscriptionApi(module, baseUrl.get(), converterFactory.get(), clientFactory.get(), callAdapterFactory.get());
  }

  public static SubscriptionApiFactory create(NetworkModule module, Provider<String> baseUrl,
      Provider<TokenInterceptor> converterFactory, Provider<HeaderInterceptor> clientFactory,
      Provider<Gson> callAdapterFactory) {
    return new SubscriptionApiFactory(module, baseUrl, converterFactory, clientFactory, callAdapterFactory);
  }

  public static SubscriptionApi provideSubscriptionApi(NetworkModule instance, String baseUrl,
      TokenInterceptor authHeadersInterceptor, HeaderInterceptor loggingInterceptor,
      Gson converterFactory) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideSubscriptionApi(baseUrl, authHeadersInterceptor, loggingInterceptor, converterFactory));
  }
}
