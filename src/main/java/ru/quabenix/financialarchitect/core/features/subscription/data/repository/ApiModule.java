package ru.quabenix.financialarchitect.core.features.subscription.data.repository;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;

/**
 * Each createApi call builds a new client and a new API instance. Nothing is cached here.
 */
public class ApiModule {

    public SubscriptionApi createApi(String baseUrl, TokenInterceptor interceptor, HeaderInterceptor client, com.google.gson.Gson converter) {

        // The two interceptors are passed in a fixed order: client first, then interceptor.
        x.b builder = new x.b()
                .a(client)
                .a(interceptor);

        Retrofit retrofit = new s.b()
                .g(builder.b())
                .c(baseUrl)
                .b(a.f(converter))
                .a(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .e();

        // The returned API resolves its paths against baseUrl.
        return retrofit.create(SubscriptionApi.class);

    }
}
