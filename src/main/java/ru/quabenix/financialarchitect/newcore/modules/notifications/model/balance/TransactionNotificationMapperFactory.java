package ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance;

import h.a.a;

import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepository;

/**
 * Every get() call builds a new TransactionNotificationMapper from the two stored providers.
 */
public final class TransactionNotificationMapperFactory implements f.c.d_2<TransactionNotificationMapper> {
    private final a<TransferService> transactionDaoProvider;
    private final a<AccountRecognitionRepository> accountLookupProvider;

    public TransactionNotificationMapperFactory(a<TransferService> transactionDaoProvider, a<AccountRecognitionRepository> accountLookupProvider) {
        this.transactionDaoProvider = transactionDaoProvider;
        this.accountLookupProvider = accountLookupProvider;
    }

    public static TransactionNotificationMapperFactory newInstance(a<TransferService> transactionDaoProvider, a<AccountRecognitionRepository> accountLookupProvider) {
        return new TransactionNotificationMapperFactory(transactionDaoProvider, accountLookupProvider);
    }

    /**
     * Does no wrapping itself, so callers must already hold f.a instances.
     */
    public static TransactionNotificationMapper createConverter(f.a<TransferService> transactionDaoProvider, f.a<AccountRecognitionRepository> accountLookupProvider) {
        return new TransactionNotificationMapper(transactionDaoProvider, accountLookupProvider);
    }

    @Override
    public TransactionNotificationMapper get() {
        // Each provider goes through f.c.c_2.a first, because the mapper takes the f.a form rather
        // than h.a.a.
        return createConverter(f.c.c_2.a(transactionDaoProvider), f.c.c_2.a(accountLookupProvider));
    }
}
