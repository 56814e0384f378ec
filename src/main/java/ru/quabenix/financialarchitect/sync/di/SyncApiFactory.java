package ru.quabenix.financialarchitect.sync.di;

import e.b.d.f_2;

import f.c.d_2;
import f.c.g_2;

import h.a.a;

import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;
import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.sync.SyncApi;

/**
 * Every get reads all four providers again and delegates to SyncModule.provideSyncApi, so each
 * result has its own client.
 */
public final class SyncApiFactory implements d_2<SyncApi> {
  private final SyncModule module;

  private final a<String> baseUrlProvider;

  private final a<TokenInterceptor> authInterceptorProvider;

  private final a<HeaderInterceptor> requestInterceptorProvider;

  private final a<f_2> gsonProvider;

  public SyncApiFactory(SyncModule module,
      a<String> baseUrlProvider,
      a<TokenInterceptor> authInterceptorProvider,
      a<HeaderInterceptor> requestInterceptorProvider,
      a<f_2> gsonProvider) {
    this.module = module;
    this.baseUrlProvider = baseUrlProvider;
    this.authInterceptorProvider = authInterceptorProvider;
    this.requestInterceptorProvider = requestInterceptorProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public SyncApi get() {
    // The arguments are positional and must follow SyncModule's order: baseUrl, then the token
    // provider, then the header provider, then gson.
    return provideSyncApi(module, baseUrlProvider.get(), authInterceptorProvider.get(), requestInterceptorProvider.get(), gsonProvider.get());
  }

  public static SyncApiFactory create(SyncModule module, a<String> baseUrlProvider,
      a<TokenInterceptor> authInterceptorProvider,
      a<HeaderInterceptor> requestInterceptorProvider,
      a<f_2> gsonProvider) {
    return new SyncApiFactory(module, baseUrlProvider, authInterceptorProvider, requestInterceptorProvider, gsonProvider);
  }

  public static SyncApi provideSyncApi(SyncModule instance, String baseUrl,
      TokenInterceptor authInterceptor, HeaderInterceptor requestInterceptor, f_2 gson) {
    return g_2.e(instance.provideSyncApi(baseUrl, authInterceptor, requestInterceptor, gson));
  }
}
