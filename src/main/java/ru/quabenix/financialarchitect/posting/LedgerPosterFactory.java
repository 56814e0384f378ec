/*
 * A Dagger Factory that builds ExpenseEvents from providers of the account and expense services.
 * The Provider handles are stored when the factory is built. Each get() call wraps them in new
 * Lazy handles and creates a new ExpenseEvents, so this class does not share instances.
 */
package ru.quabenix.financialarchitect.posting;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;

public final class LedgerPosterFactory implements Factory<ExpenseEvents> {

    private final Provider<BasicAccountService> accountService;
    private final Provider<ExpenseService> expenseService;

    public LedgerPosterFactory(Provider<BasicAccountService>
                                       accountService,
                               Provider<ExpenseService> expenseService) {
        this.accountService = accountService;
        this.expenseService = expenseService;
    }

    public static LedgerPosterFactory create(Provider<BasicAccountService>
                                                     accountService,
                                             Provider<ExpenseService> expenseService) {
        return new LedgerPosterFactory(accountService, expenseService);
    }

    /**
     * Builds the instance directly from Lazy handles that the caller supplies, without using this
     * factory's providers.
     */
    public static ExpenseEvents newInstance(Lazy<BasicAccountService> accountService,
                                            Lazy<ExpenseService> expenseService) {
        return new ExpenseEvents(accountService, expenseService);
    }

    /**
     * DoubleCheck.lazy calls each provider at most once, on the first get() of the Lazy, and then
     * keeps that value for this ExpenseEvents.
     */
    @Override
    public ExpenseEvents get() {
        return newInstance(DoubleCheck.lazy(this.accountService),
                DoubleCheck.lazy(this.expenseService));
    }
}
