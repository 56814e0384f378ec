/*
 * Holds the parsed body of a successful sign-in, sign-up or token refresh, which AuthService
 * stores in the system account.
 */
package ru.quabenix.financialarchitect.auth;

/**
 * Ответ от сервера в случае успешной авторизации
 */
public class AuthResponse {

    private String refresh;

    private String uid;

    private Long userId;

    public String getRefresh() {
        return refresh;
    }

    public String getUid() {
        return uid;
    }

    public Long getUserId() {
        return userId;
    }

}
