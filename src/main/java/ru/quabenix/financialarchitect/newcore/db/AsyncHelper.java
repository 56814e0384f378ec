/*
 * Wraps a blocking repository save in an RxJava Completable that performs the save on the io
 * scheduler once it is subscribed.
 */
package ru.quabenix.financialarchitect.newcore.db;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;

public final class AsyncHelper {
    public static Completable saveAsync(final Repository repository, final Object entity) {
        return Completable.fromAction(() -> repository.save(entity))
                .subscribeOn(Schedulers.io());
    }
}
