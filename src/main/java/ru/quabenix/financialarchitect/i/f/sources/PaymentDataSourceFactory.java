package ru.quabenix.financialarchitect.i.f.sources;

import f.c.c_2;
import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.creditcard.data.DebtRepository;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.TransferProcessor;

/**
 * Builds a new PaymentDataSource on every get().
 */
public final class PaymentDataSourceFactory implements d_2<PaymentDataSource> {
    private final a<ExpenseEvents> handlersProvider;

    private final a<TransferProcessor> sourceProvider;

    /**
     * Supplies the CreditOperations passed as PaymentDataSource's third constructor argument.
     */
    private final a<CreditOperations> repositoryProvider;

    /**
     * auxProvider becomes the data source's repositoryProvider and is only used when selector
     * options are loaded.
     */
    private final a<BasicAccountService> auxProvider;

    private final a<DebtRepository> settingsProvider;

    public PaymentDataSourceFactory(a<ExpenseEvents> handlersProvider, a<TransferProcessor> sourceProvider, a<CreditOperations> repositoryProvider, a<BasicAccountService> auxProvider, a<DebtRepository> settingsProvider) {
        this.handlersProvider = handlersProvider;
        this.sourceProvider = sourceProvider;
        this.repositoryProvider = repositoryProvider;
        this.auxProvider = auxProvider;
        this.settingsProvider = settingsProvider;
    }

    public static PaymentDataSourceFactory create(a<ExpenseEvents> handlersProvider, a<TransferProcessor> sourceProvider, a<CreditOperations> repositoryProvider, a<BasicAccountService> auxProvider, a<DebtRepository> settingsProvider) {
        return new PaymentDataSourceFactory(handlersProvider, sourceProvider, repositoryProvider, auxProvider, settingsProvider);
    }

    public static PaymentDataSource newInstance(ExpenseEvents handlers, TransferProcessor source, CreditOperations creditOperations, f.a<BasicAccountService> auxProvider, f.a<DebtRepository> settingsProvider) {
        return new PaymentDataSource(handlers, source, creditOperations, auxProvider, settingsProvider);
    }

    @Override
    public PaymentDataSource get() {
        // The first three dependencies are resolved with get() here, while auxProvider and
        // settingsProvider go through c_2.a and stay unresolved until loadSelectOptions calls
        // get().
        return newInstance(handlersProvider.get(), sourceProvider.get(), repositoryProvider.get(), c_2.a(auxProvider), c_2.a(settingsProvider));
    }
}
