package ru.quabenix.financialarchitect.core.features.auth.di;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import ru.quabenix.financialarchitect.network.auth.AuthApi;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;

public class AuthModule {

    /**
     * Every call builds a new client and API instance.
     */
    public AuthApi createAuthApi(
            String baseUrl,
            HeaderInterceptor headerInterceptor,
            Gson gson
    ) {

        x.b builder = new x.b();
        // Only the header interceptor is added. These auth calls skip TokenInterceptor, so a 401
        // here never refreshes.
        builder.a(headerInterceptor);
        OkHttpClient client = builder.b();

        s.b retrofit = new s.b();
        retrofit.g(client);
        retrofit.c(baseUrl);
        retrofit.b(retrofit2.converter.gson.GsonConverterFactory.create(gson));
        retrofit.a(h_2.d());

        Retrofit retrofitObj = retrofit.e();
        return retrofitObj.create(AuthApi.class);

    }

}
