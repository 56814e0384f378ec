package ru.quabenix.financialarchitect.subscription;

import g.a.p;

import l.z.f_2;
import l.z.n;

import retrofit2.Response;

import ru.quabenix.financialarchitect.subscription.model.Subscription;

/**
 * Both calls use the same path; only the second sends a request body.
 */
public interface SubscriptionApi {

    @f_2("/v2/subscription.json")
    p<Response<Subscription>> fetchSubscription();

    /**
     * Sends the given subscription as the request body to the path the fetch reads.
     */
    @n("/v2/subscription.json")
    p<Response<Subscription>> postSubscription(@l.z.a Subscription subscription);
}
