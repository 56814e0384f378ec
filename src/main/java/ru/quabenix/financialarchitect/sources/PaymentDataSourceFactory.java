/*
 * Builds PaymentDataSource instances from five providers. get() resolves the expense handler,
 * transfer processor and credit operations immediately, wraps the two account services in
 * DoubleCheck.lazy, and hands everything to newInstance. The constructor and create only store the
 * providers and nothing is cached, so each get() yields a new data source with its own lazy
 * wrappers.
 */
package ru.quabenix.financialarchitect.sources;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;

public final class PaymentDataSourceFactory implements Factory<PaymentDataSource> {
    private final Provider<ExpenseEvents> handlersProvider;

    private final Provider<TransferProcessor> sourceProvider;

    /**
     * Supplies the CreditOperations that get() passes as the third argument to newInstance.
     */
    private final Provider<CreditOperations> repositoryProvider;

    /**
     * Supplies the BasicAccountService whose lazy wrapper ends up in the data source's
     * repositoryProvider field.
     */
    private final Provider<BasicAccountService> auxProvider;

    private final Provider<CreditCardService> settingsProvider;

    public PaymentDataSourceFactory(Provider<ExpenseEvents> handlersProvider, Provider<TransferProcessor> sourceProvider, Provider<CreditOperations> repositoryProvider, Provider<BasicAccountService> auxProvider, Provider<CreditCardService> settingsProvider) {
        this.handlersProvider = handlersProvider;
        this.sourceProvider = sourceProvider;
        this.repositoryProvider = repositoryProvider;
        this.auxProvider = auxProvider;
        this.settingsProvider = settingsProvider;
    }

    public static PaymentDataSourceFactory create(Provider<ExpenseEvents> handlersProvider, Provider<TransferProcessor> sourceProvider, Provider<CreditOperations> repositoryProvider, Provider<BasicAccountService> auxProvider, Provider<CreditCardService> settingsProvider) {
        return new PaymentDataSourceFactory(handlersProvider, sourceProvider, repositoryProvider, auxProvider, settingsProvider);
    }

    /**
     * Forwards its arguments unchanged, in the order the PaymentDataSource constructor expects,
     * and adds no wrapping of its own.
     */
    public static PaymentDataSource newInstance(ExpenseEvents handlers, TransferProcessor source, CreditOperations creditOperations, dagger.Lazy<BasicAccountService> auxProvider, dagger.Lazy<CreditCardService> settingsProvider) {
        return new PaymentDataSource(handlers, source, creditOperations, auxProvider, settingsProvider);
    }

    @Override
    public PaymentDataSource get() {
        // The first three dependencies are resolved with get() here, while auxProvider and
        // settingsProvider go through DoubleCheck.lazy and stay unresolved until loadSelectOptions calls
        // get().
        return newInstance(handlersProvider.get(), sourceProvider.get(), repositoryProvider.get(), dagger.internal.DoubleCheck.lazy(auxProvider), dagger.internal.DoubleCheck.lazy(settingsProvider));
    }
}
