package ru.quabenix.financialarchitect.newcore.db;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;

public final class AsyncHelper {
    /**
     * The raw Repository lets any entity reach save without type checks.
     */
    public static Completable saveAsync(final Repository repository, final Object entity) {
        return b.i(() -> repository.save(entity))
                .n(a.c());
    }
}
