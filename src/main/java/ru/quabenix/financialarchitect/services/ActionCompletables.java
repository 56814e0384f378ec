/*
 * Adapts a ThrowingCompletableAction to a Completable whose subscription runs execute, so its
 * checked exceptions arrive as error signals.
 */
package ru.quabenix.financialarchitect.services;

import io.reactivex.Completable;

public final class ActionCompletables {
    public static Completable toCompletable(ThrowingCompletableAction action, Object entity) {
        return Completable.fromAction(() -> action.execute(entity));
    }

    public static void noOp(ThrowingCompletableAction action, Object entity) {
    }
}
