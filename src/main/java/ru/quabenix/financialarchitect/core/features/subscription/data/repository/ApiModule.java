package ru.quabenix.financialarchitect.core.features.subscription.data.repository;

import j.x;

import l.s;
import l.y.a.a;

import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;

/**
 * Each createApi call builds a new client and a new API instance. Nothing is cached here.
 */
public class ApiModule {

    public SubscriptionApi createApi(String baseUrl, TokenInterceptor interceptor, HeaderInterceptor client, e.b.d.f_2 converter) {

        // The two interceptors are passed in a fixed order: client first, then interceptor.
        x.b builder = new x.b()
                .a(client)
                .a(interceptor);

        s retrofit = new s.b()
                .g(builder.b())
                .c(baseUrl)
                .b(a.f(converter))
                .a(l.x.a.h_2.d())
                .e();

        // The returned API resolves its paths against baseUrl.
        return retrofit.b(SubscriptionApi.class);

    }
}
