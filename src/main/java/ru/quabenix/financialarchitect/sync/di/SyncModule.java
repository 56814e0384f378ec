/*
 * Builds the SyncApi client, an OkHttpClient with long timeouts and two interceptors wrapped in
 * Retrofit with Gson and RxJava 2 support. It also exposes the SyncStateDao that AppDatabase
 * returns from sessionDao.
 */
package ru.quabenix.financialarchitect.sync.di;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;
import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.sync.SyncApi;
import ru.quabenix.financialarchitect.sync.SyncStateDao;
import ru.quabenix.financialarchitect.newcore.db.AppDatabase;

public class SyncModule {

    public SyncApi provideSyncApi(String baseUrl,
                                  TokenInterceptor tokenInterceptor,
                                  HeaderInterceptor headerInterceptor,
                                  Gson gson) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Both read and connect timeouts are 180 seconds. The write timeout keeps the OkHttp
        // default.
        builder.readTimeout(180L, TimeUnit.SECONDS);
        builder.connectTimeout(180L, TimeUnit.SECONDS);
        // Application interceptors run in the order they are added. The token interceptor
        // therefore sees the request after the header interceptor has changed it.
        builder.addInterceptor(headerInterceptor);
        builder.addInterceptor(tokenInterceptor);
        OkHttpClient httpClient = builder.build();

        Retrofit.Builder restAdapterBuilder = new Retrofit.Builder();
        restAdapterBuilder.client(httpClient);
        // SyncApi paths begin with a slash, so Retrofit resolves them from the host root. Any path
        // segment in baseUrl is dropped.
        restAdapterBuilder.baseUrl(baseUrl);
        restAdapterBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson));
        // This adapter lets methods return Single. Methods returning Call keep Retrofit's built-in
        // behaviour.
        restAdapterBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        return restAdapterBuilder.build().create(SyncApi.class);
    }

    public SyncStateDao provideSyncStateDao(AppDatabase database) {
        return database.sessionDao();
    }
}
