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

    /**
     * Every call builds a new HTTP client and a new SyncApi, and nothing here caches them.
     */
    public SyncApi provideSyncApi(String baseUrl,
                                  TokenInterceptor tokenInterceptor,
                                  HeaderInterceptor headerInterceptor,
                                  Gson gson) {
        x.b builder = new x.b();
        // Both of these limits are 180 seconds, which is three minutes.
        builder.d(180L, TimeUnit.SECONDS);
        builder.c(180L, TimeUnit.SECONDS);
        // The header interceptor is added before the token interceptor.
        builder.a(headerInterceptor);
        builder.a(tokenInterceptor);
        OkHttpClient httpClient = builder.b();

        s.b restAdapterBuilder = new s.b();
        restAdapterBuilder.g(httpClient);
        restAdapterBuilder.c(baseUrl);
        restAdapterBuilder.b(retrofit2.converter.gson.GsonConverterFactory.create(gson));
        restAdapterBuilder.a(h_2.d());
        return restAdapterBuilder.e().b(SyncApi.class);
    }

    /**
     * The sync-state DAO is whatever the database returns from sessionDao.
     */
    public SyncStateDao provideSyncStateDao(AppDatabase database) {
        return database.sessionDao();
    }
}
