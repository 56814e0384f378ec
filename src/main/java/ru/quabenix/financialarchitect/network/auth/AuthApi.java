/*
 * Retrofit interface for the authentication endpoints, all sent as form-encoded bodies.
 * refreshToken returns a plain Call that the caller executes itself. register,
 * sendResetPasswordLink and createToken return RxJava Singles wrapping the raw Response, so a
 * non-2xx status still arrives as a value and callers must check it themselves.
 */
package ru.quabenix.financialarchitect.network.auth;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import ru.quabenix.financialarchitect.auth.AuthResponse;

public interface AuthApi {

    @FormUrlEncoded
    @PUT("/v1/tokens")
    retrofit2.Call<AuthResponse> refreshToken(@Header("Authorization") String basicAuth, @retrofit2.http.Field("refresh") String refresh);

    @FormUrlEncoded
    @POST("/v1/users")
    Single<Response<AuthResponse>> register(
            @retrofit2.http.Field("login") String email,
            @retrofit2.http.Field("password") String password,
            @retrofit2.http.Field("locale") String locale,
            @FieldMap Map<String, String> meta

    );

    @FormUrlEncoded
    @POST("/v1/users/send-reset-password-link")
    Single<Response<Void>> sendResetPasswordLink(
            @retrofit2.http.Field("email") String login,
            @retrofit2.http.Field("locale") String locale
    );

    @FormUrlEncoded
    @POST("/v1/tokens")
    Single<Response<AuthResponse>> createToken(
            @retrofit2.http.Field("login") String login,
            @retrofit2.http.Field("password") String password,
            @FieldMap Map<String, String> meta
    );
}
