package ru.quabenix.financialarchitect.database;

import io.reactivex.functions.Function;

// passes each value on to QueryBuilder2 and returns the wrapped target
public final class FunctionWrapper implements Function {
    public final io.reactivex.Maybe target;

    public FunctionWrapper(io.reactivex.Maybe target) {
        this.target = target;
    }

    /**
     * Returns the same target object on every call, whatever value is passed in.
     */
    @Override
    public final Object a(Object value) {
        io.reactivex.Maybe target = this.target;
        QueryBuilder2.accept(target, value);
        return target;
    }
}
