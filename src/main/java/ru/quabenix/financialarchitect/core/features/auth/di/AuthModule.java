/*
 * Builds the Retrofit proxy for AuthApi. It uses an OkHttp client carrying the given
 * HeaderInterceptor, Gson for request and response bodies, and an RxJava 2 call adapter so
 * interface methods can return Single. Every call to createAuthApi builds a fresh client and
 * proxy.
 */
package ru.quabenix.financialarchitect.core.features.auth.di;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import ru.quabenix.financialarchitect.network.auth.AuthApi;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;

public class AuthModule {

    public AuthApi createAuthApi(
            String baseUrl,
            HeaderInterceptor headerInterceptor,
            Gson gson
    ) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(headerInterceptor);
        // The interceptor is added before build, since the built client is no longer changed
        // through this builder.
        OkHttpClient client = builder.build();

        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.client(client);
        // Relative endpoint paths in AuthApi are resolved against this URL.
        retrofit.baseUrl(baseUrl);
        retrofit.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson));
        retrofit.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        Retrofit retrofitObj = retrofit.build();
        return retrofitObj.create(AuthApi.class);

    }

}
