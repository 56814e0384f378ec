/*
 * Dagger-style factory that produces AuthApi by delegating to AuthModule.createAuthApi with values
 * pulled from three providers. get() resolves the providers on each call and hands them to the
 * static provideAuthApi, which rejects a null module result. create is a static alias for the
 * constructor.
 */
package ru.quabenix.financialarchitect.core.features.auth.di;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

import ru.quabenix.financialarchitect.network.auth.AuthApi;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;

public final class AuthModuleProvideAuthApiFactory implements dagger.internal.Factory<AuthApi> {

    private final AuthModule module;

    private final javax.inject.Provider<String> baseUrl;

    /**
     * Supplies the HeaderInterceptor passed as the second argument to createAuthApi.
     */
    private final javax.inject.Provider<HeaderInterceptor> settings;

    private final javax.inject.Provider<Gson> gson;

    public AuthModuleProvideAuthApiFactory(
            AuthModule module,
            javax.inject.Provider<String> baseUrl,
            javax.inject.Provider<HeaderInterceptor> settings,
            javax.inject.Provider<Gson> gson
    ) {
        this.module = module;
        this.baseUrl = baseUrl;
        this.settings = settings;
        this.gson = gson;
    }

    public static AuthModuleProvideAuthApiFactory create(
            AuthModule module,
            javax.inject.Provider<String> baseUrl,
            javax.inject.Provider<HeaderInterceptor> settings,
            javax.inject.Provider<Gson> gson
    ) {
        return new AuthModuleProvideAuthApiFactory(module, baseUrl, settings, gson);
    }

    public static AuthApi provideAuthApi(AuthModule instance, String baseUrl, HeaderInterceptor settings, Gson gson) {
        AuthApi proxyInstance = instance.createAuthApi(baseUrl, settings, gson);
        // Throws NullPointerException if the module returned null, so injection fails when the
        // value is provided rather than at a later use.
        dagger.internal.Preconditions.checkNotNullFromProvides(proxyInstance);

        return proxyInstance;
    }

    @Override
    public AuthApi get() {
        // Nothing is cached, so each get() builds a new AuthApi backed by a new OkHttp client.
        AuthApi authApi = provideAuthApi(
                module,
                baseUrl.get(),
                settings.get(),
                gson.get()
        );

        return authApi;
    }

}
