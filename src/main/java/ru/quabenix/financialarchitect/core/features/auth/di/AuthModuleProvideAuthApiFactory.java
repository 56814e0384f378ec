package ru.quabenix.financialarchitect.core.features.auth.di;

import e.b.d.f_2;

import f.c.g_2;

import ru.quabenix.financialarchitect.network.auth.AuthApi;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;

public final class AuthModuleProvideAuthApiFactory implements f.c.d_2<AuthApi> {

    private final AuthModule module;

    private final h.a.a<String> baseUrl;

    /**
     * Despite the name, this provides the HeaderInterceptor that createAuthApi adds to the client.
     */
    private final h.a.a<HeaderInterceptor> settings;

    private final h.a.a<f_2> gson;

    public AuthModuleProvideAuthApiFactory(
            AuthModule module,
            h.a.a<String> baseUrl,
            h.a.a<HeaderInterceptor> settings,
            h.a.a<f_2> gson
    ) {
        this.module = module;
        this.baseUrl = baseUrl;
        this.settings = settings;
        this.gson = gson;
    }

    public static AuthModuleProvideAuthApiFactory create(
            AuthModule module,
            h.a.a<String> baseUrl,
            h.a.a<HeaderInterceptor> settings,
            h.a.a<f_2> gson
    ) {
        return new AuthModuleProvideAuthApiFactory(module, baseUrl, settings, gson);
    }

    /**
     * This delegates to the module, so the instance comes only from createAuthApi.
     */
    public static AuthApi provideAuthApi(AuthModule instance, String baseUrl, HeaderInterceptor settings, f_2 gson) {
        AuthApi proxyInstance = instance.createAuthApi(baseUrl, settings, gson);
        g_2.e(proxyInstance);

        return proxyInstance;
    }

    @Override
    public AuthApi get() {
        AuthApi authApi = provideAuthApi(
                module,
                baseUrl.get(),
                settings.get(),
                gson.get()
        );

        return authApi;
    }

}
