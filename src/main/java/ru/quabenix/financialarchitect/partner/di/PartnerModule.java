/*
 * Builds the partner network API and hands out the partner DAO. Each call to createPartnerService
 * makes a new OkHttp client and Retrofit instance, so every PartnerApi it returns has its own
 * client. Request and response bodies are converted with the given Gson, and calls are adapted to
 * RxJava 2 types.
 */
package ru.quabenix.financialarchitect.partner.di;

import com.google.gson.Gson;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.partner.PartnerApi;
import ru.quabenix.financialarchitect.partner.storage.PartnerDao;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;
import ru.quabenix.financialarchitect.newcore.db.AppDatabase;

public class PartnerModule {
    public PartnerApi createPartnerService(String baseUrl, TokenInterceptor tokenInterceptor,
                                               HeaderInterceptor headerInterceptor,
                                               Gson gson) {
        // Interceptors run in the order they are added, so the token interceptor receives the
        // request as the header interceptor passes it on.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .addInterceptor(tokenInterceptor)
                .build();
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(PartnerApi.class);
    }

    /**
     * The DAO comes from AppDatabase.entityDao(); the caller supplies the database.
     */
    public PartnerDao providePartnerDao(AppDatabase database) {
        return database.entityDao();
    }
}
