package ru.quabenix.financialarchitect.core.features.auth.di;

import e.b.d.f_2;

import j.x;

import l.s;
import l.x.a.h_2;

import ru.quabenix.financialarchitect.network.auth.AuthApi;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;

public class AuthModule {

    /**
     * Every call builds a new client and API instance.
     */
    public AuthApi createAuthApi(
            String baseUrl,
            HeaderInterceptor headerInterceptor,
            f_2 gson
    ) {

        x.b builder = new x.b();
        // Only the header interceptor is added. These auth calls skip TokenInterceptor, so a 401
        // here never refreshes.
        builder.a(headerInterceptor);
        x client = builder.b();

        s.b retrofit = new s.b();
        retrofit.g(client);
        retrofit.c(baseUrl);
        retrofit.b(l.y.a.a.f(gson));
        retrofit.a(h_2.d());

        s retrofitObj = retrofit.e();
        return retrofitObj.b(AuthApi.class);

    }

}
