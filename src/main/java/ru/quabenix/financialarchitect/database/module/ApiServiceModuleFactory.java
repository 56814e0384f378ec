/*
 * Injection factory for the payment API: get reads a base URL, a token interceptor, a header
 * interceptor and a Gson instance from their providers, then hands them with the module to
 * provideApiService. Each get call therefore builds a new API object over a new HTTP client. The
 * static create and provideApiService methods offer the same steps without first holding a factory
 * instance.
 */
package ru.quabenix.financialarchitect.database.module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;
import ru.quabenix.financialarchitect.payment.PaymentApi;
import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;

public final class ApiServiceModuleFactory implements Factory<PaymentApi> {
    private final DataModule module;
    private final Provider<String> baseUrlProvider;
    /**
     * Supplies the TokenInterceptor, which DataModule adds to the client after the header
     * interceptor.
     */
    private final Provider<TokenInterceptor> converterProvider;
    /**
     * Supplies the HeaderInterceptor, the first interceptor DataModule adds to the client.
     */
    private final Provider<HeaderInterceptor> clientProvider;
    /**
     * Supplies the Gson instance that DataModule wraps in Retrofit's Gson converter factory.
     */
    private final Provider<Gson> adapterProvider;

    public ApiServiceModuleFactory(
            DataModule module,
            Provider<String> baseUrlProvider,
            Provider<TokenInterceptor> converterProvider,
            Provider<HeaderInterceptor> clientProvider,
            Provider<Gson> adapterProvider
    ) {
        this.module = module;
        this.baseUrlProvider = baseUrlProvider;
        this.converterProvider = converterProvider;
        this.clientProvider = clientProvider;
        this.adapterProvider = adapterProvider;
    }

    @Override
    public PaymentApi get() {
        // The argument order must match provideApiService: base URL, token interceptor, header
        // interceptor, then Gson.
        return provideApiService(
                module,
                baseUrlProvider.get(),
                converterProvider.get(),
                clientProvider.get(),
                adapterProvider.get());
    }

    public static ApiServiceModuleFactory create(
            DataModule module,
            Provider<String> baseUrlProvider,
            Provider<TokenInterceptor> converterProvider,
            Provider<HeaderInterceptor> clientProvider,
            Provider<Gson> adapterProvider) {

        return new ApiServiceModuleFactory(module,
                baseUrlProvider,
                converterProvider,
                clientProvider,
                adapterProvider);
    }

    /**
     * A static form that can build the API without a factory instance. The result passes through
     * Preconditions.checkNotNullFromProvides before it is returned.
     */
    public static PaymentApi provideApiService(DataModule instance,
                                                     String baseUrl,
                                                     TokenInterceptor converter,
                                                     HeaderInterceptor client,
                                                     Gson adapter) {
        PaymentApi api = instance.provideApiService(baseUrl, converter, client, adapter);
        Preconditions.checkNotNullFromProvides(api);
        return api;
    }
}
