package ru.quabenix.financialarchitect.subscription.db;

import io.reactivex.Observable;

import ru.quabenix.financialarchitect.subscription.model.Subscription;

public abstract class SubscriptionDao {

    abstract void insert(Subscription subscription);

    abstract void deleteAll();

    public abstract Observable<Subscription> observe();

    // Drops the stored subscription and stores the given one instead.
    public void replace(Subscription subscription) {
        // Delete runs before insert, so after a successful call the table holds only the new row.
        deleteAll();
        insert(subscription);
    }

}
