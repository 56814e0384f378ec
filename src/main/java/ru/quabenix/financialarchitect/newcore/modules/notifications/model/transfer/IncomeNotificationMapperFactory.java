/*
 * Dagger factory for IncomeNotificationMapper that keeps three Providers. get converts each
 * Provider into a caching Lazy with DoubleCheck.lazy and passes them to newInstance, which invokes
 * the mapper's constructor. create offers a static way to obtain the factory.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.transaction.data.TransactionService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepository;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleRepository;

public final class IncomeNotificationMapperFactory implements dagger.internal.Factory<IncomeNotificationMapper> {
    /**
     * Each Provider is wrapped again on every get(), so separate mappers never share a Lazy
     * handle.
     */
    private final Provider<TransactionService> incomeDaoProvider;

    private final Provider<AccountRecognitionRepository> accountRepositoryProvider;

    private final Provider<CategoryRuleRepository> categoryRepositoryProvider;

    public IncomeNotificationMapperFactory(Provider<TransactionService> incomeDaoProvider,
            Provider<AccountRecognitionRepository> accountRepositoryProvider,
            Provider<CategoryRuleRepository> categoryRepositoryProvider) {
        this.incomeDaoProvider = incomeDaoProvider;
        this.accountRepositoryProvider = accountRepositoryProvider;
        this.categoryRepositoryProvider = categoryRepositoryProvider;
    }

    /**
     * Static equivalent of the constructor.
     */
    public static IncomeNotificationMapperFactory create(Provider<TransactionService> incomeDaoProvider,
            Provider<AccountRecognitionRepository> accountRepositoryProvider,
            Provider<CategoryRuleRepository> categoryRepositoryProvider) {
        return new IncomeNotificationMapperFactory(incomeDaoProvider, accountRepositoryProvider, categoryRepositoryProvider);
    }

    /**
     * Builds a mapper from Lazy handles the caller already has, bypassing the stored providers.
     */
    public static IncomeNotificationMapper newInstance(dagger.Lazy<TransactionService> incomeDaoProvider,
            dagger.Lazy<AccountRecognitionRepository> accountRepositoryProvider,
            dagger.Lazy<CategoryRuleRepository> categoryRepositoryProvider) {
        return new IncomeNotificationMapper(incomeDaoProvider, accountRepositoryProvider, categoryRepositoryProvider);
    }

    /**
     * Returns a fresh mapper per call. Each of its Lazy handles calls its Provider at most once,
     * on first use.
     */
    @Override
    public IncomeNotificationMapper get() {
        return newInstance(dagger.internal.DoubleCheck.lazy(this.incomeDaoProvider), dagger.internal.DoubleCheck.lazy(this.accountRepositoryProvider), dagger.internal.DoubleCheck.lazy(this.categoryRepositoryProvider));
    }
}
