package ru.quabenix.financialarchitect.network.auth;

import g.a.p;

import java.util.Map;

import l.r;
import l.z.d_2;
import l.z.e_2;
import l.z.i_2;
import l.z.m;
import l.z.n;

import ru.quabenix.financialarchitect.auth.AuthResponse;

/**
 * Register and createToken also send every entry of meta next to their named fields, so meta keys
 * should not repeat login or password.
 */
public interface AuthApi {

    /**
     * The caller passes the whole Authorization value here; it shares /v1/tokens with createToken.
     */
    @e_2
    @n("/v1/tokens")
    l.b<AuthResponse> refreshToken(@i_2("Authorization") String basicAuth, @l.z.c_2("refresh") String refresh);

    /**
     * The email argument goes out under the key login.
     */
    @e_2
    @m("/v1/users")
    p<r<AuthResponse>> register(
            @l.z.c_2("login") String email,
            @l.z.c_2("password") String password,
            @l.z.c_2("locale") String locale,
            @d_2 Map<String, String> meta

    );

    /**
     * The key sent is email even though the parameter is named login.
     */
    @e_2
    @m("/v1/users/send-reset-password-link")
    p<r<Void>> sendResetPasswordLink(
            @l.z.c_2("email") String login,
            @l.z.c_2("locale") String locale
    );

    @e_2
    @m("/v1/tokens")
    p<r<AuthResponse>> createToken(
            @l.z.c_2("login") String login,
            @l.z.c_2("password") String password,
            @d_2 Map<String, String> meta
    );
}
