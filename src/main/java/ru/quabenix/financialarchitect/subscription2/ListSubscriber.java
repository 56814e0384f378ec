package ru.quabenix.financialarchitect.subscription2;

import io.reactivex.Completable;
import io.reactivex.functions.Function;

import java.util.List;

import ru.quabenix.financialarchitect.core.monetization.product.Product;

/**
 * Ignores the product list and returns the stored upstream unchanged, as the plans -> loader step
 * in SubscriptionSettingsFragment.loadSubscription does.
 */
public final class ListSubscriber implements Function<List<Product>, Completable> {
    public final Completable upstream;

    public ListSubscriber(Completable bVar) {
        this.upstream = bVar;
    }

    @Override
    public final Completable apply(List<Product> list) {
        return this.upstream;
    }
}
