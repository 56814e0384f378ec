package ru.quabenix.financialarchitect.database;

import g.a.w.g_2;

// passes each value on to QueryBuilder2 and returns the wrapped target
public final class FunctionWrapper implements g_2 {
    public final g.a.g_2 target;

    public FunctionWrapper(g.a.g_2 target) {
        this.target = target;
    }

    /**
     * Returns the same target object on every call, whatever value is passed in.
     */
    @Override
    public final Object a(Object value) {
        g.a.g_2 target = this.target;
        QueryBuilder2.accept(target, value);
        return target;
    }
}
