package ru.quabenix.financialarchitect.newcore.db;

import g.a.a0.a;
import g.a.b;

public final class AsyncHelper {
    /**
     * The raw Repository lets any entity reach save without type checks.
     */
    public static b saveAsync(final Repository repository, final Object entity) {
        return b.i(() -> repository.save(entity))
                .n(a.c());
    }
}
