/*
 * Supplies two objects for injection. One is a SubscriptionApi built from a base URL, two
 * interceptors and a Gson instance. The other is the SubscriptionDao taken from AppDatabase.
 * SubscriptionApiFactory and SubscriptionDaoFactory call these methods and reject a null return.
 */
package ru.quabenix.financialarchitect.subscription.di;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.subscription.SubscriptionApi;
import ru.quabenix.financialarchitect.subscription.db.SubscriptionDao;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;
import ru.quabenix.financialarchitect.newcore.db.AppDatabase;

public class NetworkModule {

  public NetworkModule() {
  }

  // Builds a Retrofit client with its own OkHttp client carrying both interceptors.
  public SubscriptionApi provideSubscriptionApi(String baseUrl,
      TokenInterceptor authHeadersInterceptor, HeaderInterceptor loggingInterceptor, Gson converterFactory) {
    // Interceptors run in the order added, so HeaderInterceptor sees each request before
    // TokenInterceptor does.
    OkHttpClient client = new OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .addInterceptor(authHeadersInterceptor)
        .build();
    // Each call builds a fresh OkHttp client and Retrofit instance, and the Gson passed as
    // converterFactory drives JSON conversion of Subscription bodies.
    return new Retrofit.Builder()
        .client(client)
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(converterFactory))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(SubscriptionApi.class);
  }

  public SubscriptionDao provideSubscriptionDao(AppDatabase database) {
    return database.historyDao();
  }
}
