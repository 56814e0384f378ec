/*
 * OkHttp interceptor that adds the AuthService access token as a Bearer header and, on a 401,
 * tries once to get a usable token and retry. Recovery is synchronized on the class, so concurrent
 * 401s do not refresh in parallel. A thread that finds the stored token already changed reuses it
 * without refreshing. If no token remains, the user is logged out and the 401 is returned.
 */
package ru.quabenix.financialarchitect.network.auth;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import ru.quabenix.financialarchitect.auth.AuthService;

public class TokenInterceptor implements Interceptor {

    private AuthService tokenStore;

    public TokenInterceptor(AuthService tokenStore) {
        this.tokenStore = tokenStore;
    }

    private void addAuthorization(Request.Builder builder, String token) {
        // With a null token the request goes out with no Authorization header.
        if (token == null) {
            return;
        }

        // header() replaces any existing Authorization value instead of adding a second one.
        builder.header("Authorization", String.format("Bearer %s", token));
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request.Builder builder = chain.request().newBuilder();
        String token = tokenStore.getAccessToken();

        addAuthorization(builder, token);

        Request request = builder.build();

        Response response = chain.proceed(request);

        if (response.code() == 401) {

            synchronized (TokenInterceptor.class) {

                // The token is read again under the lock, because another thread may have
                // refreshed it while this one waited.
                String newToken = tokenStore.getAccessToken();

                if (token == null && newToken == null) {
                    tokenStore.logout();
                    return response;
                }
                // token is same
                if (newToken != null && newToken.equals(token) && !tokenStore.refreshToken()) {
                    return response;
                }

                // The token is read again, because refreshToken may have stored a new token or
                // cleared it.
                newToken = tokenStore.getAccessToken();
                if (newToken == null) {
                    tokenStore.logout();
                    return response;
                }

                builder = request.newBuilder();
                addAuthorization(builder, newToken);
                request = builder.build();
                // Closes the first response so its body and connection are released before the
                // retry.
                response.close();

                // Only one retry is made, so a second 401 goes back to the caller.
                return chain.proceed(request);

            }

        }

        return response;

    }

}
