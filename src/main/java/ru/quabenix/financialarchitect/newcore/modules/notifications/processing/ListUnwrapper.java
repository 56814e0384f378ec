/*
 * Stateless RxJava Function that only casts its argument to List. observeNotifications passes
 * INSTANCE to flatMapIterable to flatten each emitted list.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.processing;

import java.util.List;

/**
 * @noinspection rawtypes
 */
public final class ListUnwrapper implements io.reactivex.functions.Function {
    public static final ListUnwrapper INSTANCE = new ListUnwrapper();

    private ListUnwrapper() {}

    @Override
    public final Object apply(Object notifications) {
        return (List) notifications;
    }
}
