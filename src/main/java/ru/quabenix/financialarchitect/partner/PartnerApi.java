/*
 * Declares the Retrofit partner endpoints under /v2. Each call yields an RxJava Single of the raw
 * Response, so the caller can react to HTTP status codes instead of getting only the body.
 */
package ru.quabenix.financialarchitect.partner;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PartnerApi {

    @GET("/v2/partners.json")
    Single<Response<List<Partner>>> getPartners();

    /**
     * The device locale goes as a query parameter; only savePartner calls this, and only for a
     * partner whose id is null.
     */
    @POST("/v2/partners.json")
    Single<Response<Partner>> createPartner(@Body Partner partner, @Query("locale") String locale);

    @PUT("/v2/partners/{id}.json")
    Single<Response<Partner>> updatePartner(@Path("id") long id, @Body Partner partner);

    @DELETE("/v2/partners/{id}.json")
    Single<Response<Void>> deletePartner(@Path("id") long id);

}
