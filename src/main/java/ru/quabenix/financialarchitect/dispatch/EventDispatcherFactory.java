/*
 * Builds an EventDispatcher from a CreditOperations. create wraps a provider into a factory, while
 * newInstance takes an already built CreditOperations and skips the provider.
 */
package ru.quabenix.financialarchitect.dispatch;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.debts.credit.CreditOperations;

public final class EventDispatcherFactory implements Factory<EventDispatcher> {
    private final Provider<CreditOperations> handlerProvider;

    public EventDispatcherFactory(Provider<CreditOperations> handlerProvider) {
        this.handlerProvider = handlerProvider;
    }

    public static EventDispatcherFactory create(
            Provider<CreditOperations> handlerProvider) {
        return new EventDispatcherFactory(handlerProvider);
    }

    /**
     * get() delegates here, so both the provider path and direct callers construct the dispatcher
     * through this one call.
     */
    public static EventDispatcher newInstance(CreditOperations handler) {
        return new EventDispatcher(handler);
    }

    /**
     * Calls handlerProvider.get() and constructs a new EventDispatcher on every call; nothing is
     * cached in this factory.
     */
    @Override
    public EventDispatcher get() {
        return newInstance(handlerProvider.get());
    }
}
