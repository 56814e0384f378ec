package ru.quabenix.financialarchitect.database.module;

import e.b.d.f_2;

import f.c.d_2;
import f.c.g_2;

import h.a.a;

import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;
import ru.quabenix.financialarchitect.payment.PaymentApi;
import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;

/**
 * Reads all four providers on each get and delegates to DataModule, which builds a new client each
 * time. So every get yields a new API instance.
 */
public final class ApiServiceModuleFactory implements d_2<PaymentApi> {
    private final DataModule module;
    private final a<String> baseUrlProvider;
    private final a<TokenInterceptor> converterProvider;
    private final a<HeaderInterceptor> clientProvider;
    private final a<f_2> adapterProvider;

    /**
     * The providers are stored, not read. Their values are fetched only when get runs.
     */
    public ApiServiceModuleFactory(
            DataModule module,
            a<String> baseUrlProvider,
            a<TokenInterceptor> converterProvider,
            a<HeaderInterceptor> clientProvider,
            a<f_2> adapterProvider
    ) {
        this.module = module;
        this.baseUrlProvider = baseUrlProvider;
        this.converterProvider = converterProvider;
        this.clientProvider = clientProvider;
        this.adapterProvider = adapterProvider;
    }

    @Override
    public PaymentApi get() {
        return provideApiService(
                module,
                baseUrlProvider.get(),
                converterProvider.get(),
                clientProvider.get(),
                adapterProvider.get());
    }

    public static ApiServiceModuleFactory create(
            DataModule module,
            a<String> baseUrlProvider,
            a<TokenInterceptor> converterProvider,
            a<HeaderInterceptor> clientProvider,
            a<f_2> adapterProvider) {

        return new ApiServiceModuleFactory(module,
                baseUrlProvider,
                converterProvider,
                clientProvider,
                adapterProvider);
    }

    /**
     * A static form that can build the API without a factory instance. The result passes through
     * g_2.e before it is returned.
     */
    public static PaymentApi provideApiService(DataModule instance,
                                                     String baseUrl,
                                                     TokenInterceptor converter,
                                                     HeaderInterceptor client,
                                                     f_2 adapter) {
        PaymentApi api = instance.provideApiService(baseUrl, converter, client, adapter);
        g_2.e(api);
        return api;
    }
}
