package ru.quabenix.financialarchitect.i.f.dispatch;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.debts.credit.CreditOperations;

public final class EventDispatcherFactory implements d_2<EventDispatcher> {
    private final a<CreditOperations> handlerProvider;

    public EventDispatcherFactory(a<CreditOperations> handlerProvider) {
        this.handlerProvider = handlerProvider;
    }

    public static EventDispatcherFactory create(
            a<CreditOperations> handlerProvider) {
        return new EventDispatcherFactory(handlerProvider);
    }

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
