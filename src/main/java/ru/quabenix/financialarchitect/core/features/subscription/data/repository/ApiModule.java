/*
 * Builds the SubscriptionApi implementation over Retrofit, using a Gson converter made from the
 * given instance and an RxJava2 call adapter so that API methods can return Single.
 */
package ru.quabenix.financialarchitect.core.features.subscription.data.repository;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;

public class ApiModule {

    public SubscriptionApi createApi(String baseUrl, TokenInterceptor interceptor, HeaderInterceptor client, com.google.gson.Gson converter) {

        // OkHttp runs application interceptors in the order they were added, so the header
        // interceptor handles each request before the token interceptor does.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(client)
                .addInterceptor(interceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .client(builder.build())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(converter))
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(SubscriptionApi.class);

    }
}
