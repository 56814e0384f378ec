/*
 * A Dagger factory that builds a CreditService from four injected providers. The constructor only
 * stores the providers. Each get() call pulls one value from each provider and passes them, in
 * constructor order, to provideCredit, which always constructs a new CreditService. The static
 * create and provideCredit methods let generated component code either build the factory or skip
 * it and construct the service directly.
 */
package ru.quabenix.financialarchitect.debts.credit;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.dispatch.EventDispatcher;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;

public final class CreditProvider implements Factory<CreditService> {

    private final Provider<TransactionRunner> database;
    private final Provider<Logger> store;
    private final Provider<CreditDao> repository;
    private final Provider<EventDispatcher> calculator;


    public CreditProvider(Provider<TransactionRunner> database,
                          Provider<Logger> store,
                          Provider<CreditDao> repository,
                          Provider<EventDispatcher> calculator) {
        this.database = database;
        this.store = store;
        this.repository = repository;
        this.calculator = calculator;
    }

    @Override
    public CreditService get() {
        // Values are taken from the providers here at call time, not when the factory is built, so
        // the providers' own scoping decides whether these dependencies are shared.
        return provideCredit(database.get(), store.get(), repository.get(), calculator.get());
    }

    public static CreditProvider create(Provider<TransactionRunner> database,
                                          Provider<Logger> store,
                                          Provider<CreditDao> repository,
                                          Provider<EventDispatcher> calculator) {
        return new CreditProvider(database, store, repository, calculator);
    }

    /**
     * The arguments are passed positionally, so their order must match the CreditService
     * constructor exactly; swapping two parameters of different types will not compile, but the
     * order is the only link between them.
     */
    public static CreditService provideCredit(TransactionRunner database,
                                                Logger store,
                                                CreditDao repository,
                                                EventDispatcher calculator) {
        return new CreditService(database, store, repository, calculator);
    }
}
