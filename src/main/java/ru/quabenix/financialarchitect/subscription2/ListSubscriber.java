package ru.quabenix.financialarchitect.subscription2;

import io.reactivex.Completable;
import io.reactivex.functions.Function;

import java.util.List;

import ru.quabenix.financialarchitect.core.monetization.product.Product;

/**
 * Passes the product list with the stored upstream to SubscriptionSettingsFragment.access$000,
 * then returns that same upstream unchanged.
 */
public final class ListSubscriber implements Function<List<Product>, Completable> {
    public final Completable upstream;

    public ListSubscriber(Completable bVar) {
        this.upstream = bVar;
    }

    @Override
    public final Completable a(List<Product> list) {
        SubscriptionSettingsFragment.access$000(this.upstream, list);
        return this.upstream;
    }
}
