package ru.quabenix.financialarchitect.services;

import g.a.b;

public final class ActionCompletables {
    public static b toCompletable(ThrowingCompletableAction action, Object entity) {
        return b.i(() -> action.execute(entity));
    }

    /**
     * Takes the same arguments as toCompletable but never runs the action.
     */
    public static void noOp(ThrowingCompletableAction action, Object entity) {
    }
}
