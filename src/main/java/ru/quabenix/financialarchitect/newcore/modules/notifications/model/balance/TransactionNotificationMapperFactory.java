/*
 * Dagger factory for TransactionNotificationMapper. It keeps Provider handles to TransferService
 * and AccountRecognitionRepository, and get() wraps each one in a DoubleCheck lazy before building
 * a new mapper through createConverter.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepository;

public final class TransactionNotificationMapperFactory implements dagger.internal.Factory<TransactionNotificationMapper> {
    private final Provider<TransferService> transactionDaoProvider;
    private final Provider<AccountRecognitionRepository> accountLookupProvider;

    public TransactionNotificationMapperFactory(Provider<TransferService> transactionDaoProvider, Provider<AccountRecognitionRepository> accountLookupProvider) {
        this.transactionDaoProvider = transactionDaoProvider;
        this.accountLookupProvider = accountLookupProvider;
    }

    /**
     * Static constructor that only stores the two providers; nothing is resolved until get() is
     * called.
     */
    public static TransactionNotificationMapperFactory create(Provider<TransferService> transactionDaoProvider, Provider<AccountRecognitionRepository> accountLookupProvider) {
        return new TransactionNotificationMapperFactory(transactionDaoProvider, accountLookupProvider);
    }

    /**
     * Does no wrapping itself, so callers must already hold Lazy instances.
     */
    public static TransactionNotificationMapper createConverter(dagger.Lazy<TransferService> transactionDaoProvider, dagger.Lazy<AccountRecognitionRepository> accountLookupProvider) {
        return new TransactionNotificationMapper(transactionDaoProvider, accountLookupProvider);
    }

    @Override
    public TransactionNotificationMapper get() {
        // Each provider goes through DoubleCheck.lazy first, because the mapper takes the Lazy form rather
        // than Provider.
        return createConverter(dagger.internal.DoubleCheck.lazy(transactionDaoProvider), dagger.internal.DoubleCheck.lazy(accountLookupProvider));
    }
}
