package ru.quabenix.financialarchitect.subscription2;

import g.a.b;
import g.a.w.g_2;

import java.util.List;

import ru.quabenix.financialarchitect.core.monetization.product.Product;

/**
 * Passes the product list with the stored upstream to SubscriptionSettingsFragment.access$000,
 * then returns that same upstream unchanged.
 */
public final class ListSubscriber implements g_2<List<Product>, b> {
    public final b upstream;

    public ListSubscriber(b bVar) {
        this.upstream = bVar;
    }

    @Override
    public final b a(List<Product> list) {
        SubscriptionSettingsFragment.access$000(this.upstream, list);
        return this.upstream;
    }
}
