/*
 * Supplies PartnerApi instances to Dagger. get() reads the base URL, token interceptor, header
 * interceptor and Gson from their four providers and passes them to
 * PartnerModule.createPartnerService through the static provideService. Each get() therefore
 * builds a fresh client and Retrofit instance. A null from the module is rejected by the not-null
 * check.
 */
package ru.quabenix.financialarchitect.partner.di;

import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.partner.PartnerApi;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;

public final class PartnerServiceProvider implements Factory<PartnerApi> {
    private final PartnerModule module;
    private final Provider<String> baseUrl;
    /**
     * The field named interceptor holds the TokenInterceptor and the field named authenticator
     * holds the HeaderInterceptor; the names do not match the types.
     */
    private final Provider<TokenInterceptor> interceptor;
    private final Provider<HeaderInterceptor> authenticator;
    private final Provider<Gson> gson;

    public PartnerServiceProvider(PartnerModule module, Provider<String> baseUrl,
                                      Provider<TokenInterceptor> interceptor,
                                      Provider<HeaderInterceptor> authenticator,
                                      Provider<Gson> gson) {
        this.module = module;
        this.baseUrl = baseUrl;
        this.interceptor = interceptor;
        this.authenticator = authenticator;
        this.gson = gson;
    }

    public static PartnerServiceProvider create(PartnerModule module,
                                                    Provider<String> baseUrl,
                                                    Provider<TokenInterceptor> interceptor,
                                                    Provider<HeaderInterceptor> authenticator,
                                                    Provider<Gson> gson) {
        return new PartnerServiceProvider(module,
                baseUrl,
                interceptor,
                authenticator,
                gson);
    }

    /**
     * Argument order matters. interceptor fills the token slot and authenticator fills the header
     * slot of createPartnerService, which adds the header interceptor first.
     */
    public static PartnerApi provideService(PartnerModule instance, String baseUrl, TokenInterceptor interceptor, HeaderInterceptor authenticator, Gson gson) {
        return Preconditions.checkNotNullFromProvides(instance.createPartnerService(baseUrl, interceptor, authenticator, gson));
    }

    @Override
    public PartnerApi get() {
        return provideService(module, baseUrl.get(), interceptor.get(), authenticator.get(), gson.get());
    }
}
