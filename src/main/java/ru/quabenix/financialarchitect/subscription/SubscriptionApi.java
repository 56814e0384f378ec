/*
 * Declares Retrofit calls on one path wrapped in RxJava Single: a GET that reads the subscription
 * and a PUT that sends one as the request body.
 */
package ru.quabenix.financialarchitect.subscription;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.PUT;

import retrofit2.Response;

import ru.quabenix.financialarchitect.subscription.model.Subscription;

public interface SubscriptionApi {

    @GET("/v2/subscription.json")
    Single<Response<Subscription>> fetchSubscription();

    @PUT("/v2/subscription.json")
    Single<Response<Subscription>> postSubscription(@retrofit2.http.Body Subscription subscription);
}
