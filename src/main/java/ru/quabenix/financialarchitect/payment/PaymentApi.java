/*
 * Retrofit endpoints for payments: a GET returns the option list wrapped in a Response, and a
 * form-encoded POST sends one option code and returns a payment request.
 */
package ru.quabenix.financialarchitect.payment;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import ru.quabenix.financialarchitect.payment.option.PaymentOption;
import ru.quabenix.financialarchitect.payment.option.PaymentRequest;

public interface PaymentApi {

    @GET("/v2/payments.json")
    Single<Response<List<PaymentOption>>> getPaymentOptions();

    @FormUrlEncoded @POST("/v1/payment")
    Single<Response<PaymentRequest>> createPayment(@Field("code") String code);

}
