/*
 * Maps any input to the single RxJava Maybe given at construction and ignores the input, so each
 * incoming value is replaced by that same source.
 */
package ru.quabenix.financialarchitect.database;

import io.reactivex.functions.Function;

// returns the wrapped target for each value
public final class FunctionWrapper implements Function {
    public final io.reactivex.Maybe target;

    public FunctionWrapper(io.reactivex.Maybe target) {
        this.target = target;
    }

    @Override
    public final Object apply(Object value) {
        io.reactivex.Maybe target = this.target;
        return target;
    }
}
