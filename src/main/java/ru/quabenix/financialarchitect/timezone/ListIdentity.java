/*
 * Stateless singleton function that returns the list it receives. flatMapIterable uses it to split
 * each list of Operation into a stream of single operations; the private constructor keeps
 * INSTANCE the only instance.
 */
package ru.quabenix.financialarchitect.timezone;

import io.reactivex.functions.Function;

import java.util.List;

import ru.quabenix.financialarchitect.operation.Operation;

public final class ListIdentity implements Function<List<Operation>, List<Operation>> {
    public static final ListIdentity INSTANCE = new ListIdentity();

    private ListIdentity() {

    }

    @Override
    public List<Operation> apply(List<Operation> value) {
        return value;
    }
}
