/*
 * A Dagger Factory that builds IncomeEvents from providers of the account and transaction
 * services. The two Provider handles are stored at construction. get() wraps them with
 * DoubleCheck.lazy and calls newInstance, so each IncomeEvents gets its own lazily resolved
 * services.
 */
package ru.quabenix.financialarchitect.posting;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;

public final class ReversedLedgerPosterFactory implements Factory<IncomeEvents> {

    private final Provider<BasicAccountService> accountService;
    private final Provider<TransactionService> transactionService;

    public ReversedLedgerPosterFactory(Provider<BasicAccountService>
                                               accountService,
                                       Provider<TransactionService> transactionService) {
        this.accountService = accountService;
        this.transactionService = transactionService;
    }

    public static ReversedLedgerPosterFactory create(Provider<BasicAccountService>
                                                             accountService,
                                                     Provider<TransactionService> transactionService) {
        return new ReversedLedgerPosterFactory(accountService, transactionService);
    }

    /**
     * Takes ready-made Lazy handles, so the caller decides when and how the services are resolved.
     */
    public static IncomeEvents newInstance(Lazy<BasicAccountService> accountService,
                                           Lazy<TransactionService> transactionService) {
        return new IncomeEvents(accountService, transactionService);
    }

    /**
     * Returns a new IncomeEvents on every call. Each Lazy calls its provider only on its first
     * get() and then keeps that value.
     */
    @Override
    public IncomeEvents get() {
        return newInstance(DoubleCheck.lazy(this.accountService),
                DoubleCheck.lazy(this.transactionService));
    }
}
