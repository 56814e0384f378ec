package ru.quabenix.financialarchitect.core.features.subscription.data.repository;

import g.a.p;

import l.r;
import l.z.a;
import l.z.n;
import l.z.q;

public interface SubscriptionApi {
    /**
     * The code argument fills the {code} placeholder in the path.
     */
    @n("/v2/payments/{code}.json")
    p<r<PurchaseRequest>> verifyPayment(@q("code") String code, @a PurchaseRequest purchase);
}
