package ru.quabenix.financialarchitect.network.auth;

import f.c.d_2;

import ru.quabenix.financialarchitect.auth.AuthService;

/**
 * Each get() reads the provider again and builds a new interceptor, so instances are never shared.
 */
public final class TokenInterceptorFactory implements d_2<TokenInterceptor> {

    private final h.a.a<AuthService> tokenStoreProvider;

    public TokenInterceptorFactory(h.a.a<AuthService> tokenStoreProvider) {
        this.tokenStoreProvider = tokenStoreProvider;
    }

    public static TokenInterceptorFactory create(h.a.a<AuthService> tokenStoreProvider) {
        return new TokenInterceptorFactory(tokenStoreProvider);
    }

    public static TokenInterceptor newInstance(AuthService tokenStore) {
        return new TokenInterceptor(tokenStore);
    }

    @Override
    public TokenInterceptor get() {
        return newInstance(tokenStoreProvider.get());
    }

}
