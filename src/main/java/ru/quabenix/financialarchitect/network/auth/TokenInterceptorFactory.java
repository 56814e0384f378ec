/*
 * Dagger-style factory for TokenInterceptor. get() pulls an AuthService from the provider and
 * wraps it in a new interceptor through newInstance. create is a static alias for the constructor.
 */
package ru.quabenix.financialarchitect.network.auth;

import dagger.internal.Factory;

import ru.quabenix.financialarchitect.auth.AuthService;

public final class TokenInterceptorFactory implements Factory<TokenInterceptor> {

    private final javax.inject.Provider<AuthService> tokenStoreProvider;

    public TokenInterceptorFactory(javax.inject.Provider<AuthService> tokenStoreProvider) {
        this.tokenStoreProvider = tokenStoreProvider;
    }

    public static TokenInterceptorFactory create(javax.inject.Provider<AuthService> tokenStoreProvider) {
        return new TokenInterceptorFactory(tokenStoreProvider);
    }

    public static TokenInterceptor newInstance(AuthService tokenStore) {
        return new TokenInterceptor(tokenStore);
    }

    @Override
    public TokenInterceptor get() {
        // There is no scoping here, so each call returns a new interceptor.
        return newInstance(tokenStoreProvider.get());
    }

}
