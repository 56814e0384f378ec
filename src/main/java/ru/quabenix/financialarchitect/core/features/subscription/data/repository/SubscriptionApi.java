/*
 * Declares the payment check: a PUT to /v2/payments/{code}.json with the request serialized as the
 * JSON body, returning the full Response.
 */
package ru.quabenix.financialarchitect.core.features.subscription.data.repository;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface SubscriptionApi {
    @PUT("/v2/payments/{code}.json")
    Single<Response<PurchaseRequest>> verifyPayment(@Path("code") String code, @Body PurchaseRequest purchase);
}
