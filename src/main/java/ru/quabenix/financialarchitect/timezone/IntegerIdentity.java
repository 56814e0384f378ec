/*
 * Stateless singleton function that returns its Integer argument unchanged. TimezoneOffsets passes
 * it to distinct as the key selector, so offsets are de-duplicated by their own value; the private
 * constructor keeps INSTANCE the only instance.
 */
package ru.quabenix.financialarchitect.timezone;

import io.reactivex.functions.Function;

/**
 * Identity function applied to the computed offsets.
 */
public final class IntegerIdentity implements Function<Integer, Integer> {

    public static final IntegerIdentity INSTANCE = new IntegerIdentity();

    private IntegerIdentity() {
    }

    @Override
    public Integer apply(Integer integer) {
        return integer;
    }

}
