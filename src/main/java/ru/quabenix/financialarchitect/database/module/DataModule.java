/*
 * Plain provider methods for the payment data layer: the DAO comes straight from the database, and
 * the payment API is a Retrofit proxy built over a new OkHttp client.
 */
package ru.quabenix.financialarchitect.database.module;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;
import ru.quabenix.financialarchitect.payment.PaymentApi;
import ru.quabenix.financialarchitect.payment.PaymentOptionsDao;
import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.newcore.db.AppDatabase;

public class DataModule {

    public PaymentOptionsDao provideDao(AppDatabase db) {
        return db.operationDao();
    }

    public PaymentApi provideApiService(String baseUrl,
                                        TokenInterceptor converter,
                                        HeaderInterceptor client,
                                        Gson adapter) {

        // Each call builds its own client; interceptors run in the order they are added, the
        // header interceptor first and then the token interceptor.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(client);
        clientBuilder.addInterceptor(converter);

        OkHttpClient okClient = clientBuilder
                .build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(okClient);
        // Retrofit rejects a base URL whose path does not end in a slash.
        retrofitBuilder.baseUrl(baseUrl);
        // Gson handles request and response bodies, and the RxJava 2 adapter lets PaymentApi
        // methods return Rx types.
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(adapter));
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        Retrofit retrofit = retrofitBuilder.build();

        return retrofit.create(PaymentApi.class);
    }
}
