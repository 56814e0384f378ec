package ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer;

import h.a.a;

import ru.quabenix.financialarchitect.transaction.data.TransactionService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepository;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleRepository;

/**
 * Holds the three providers unchanged until get() builds the mapper from them.
 */
public final class IncomeNotificationMapperFactory implements f.c.d_2<IncomeNotificationMapper> {
    private final a<TransactionService> incomeDaoProvider;

    private final a<AccountRecognitionRepository> accountRepositoryProvider;

    private final a<CategoryRuleRepository> categoryRepositoryProvider;

    public IncomeNotificationMapperFactory(a<TransactionService> incomeDaoProvider,
            a<AccountRecognitionRepository> accountRepositoryProvider,
            a<CategoryRuleRepository> categoryRepositoryProvider) {
        this.incomeDaoProvider = incomeDaoProvider;
        this.accountRepositoryProvider = accountRepositoryProvider;
        this.categoryRepositoryProvider = categoryRepositoryProvider;
    }

    public static IncomeNotificationMapperFactory create(a<TransactionService> incomeDaoProvider,
            a<AccountRecognitionRepository> accountRepositoryProvider,
            a<CategoryRuleRepository> categoryRepositoryProvider) {
        return new IncomeNotificationMapperFactory(incomeDaoProvider, accountRepositoryProvider, categoryRepositoryProvider);
    }

    /**
     * Callable without a factory instance. It takes the providers in the order the mapper's
     * constructor expects.
     */
    public static IncomeNotificationMapper newInstance(f.a<TransactionService> incomeDaoProvider,
            f.a<AccountRecognitionRepository> accountRepositoryProvider,
            f.a<CategoryRuleRepository> categoryRepositoryProvider) {
        return new IncomeNotificationMapper(incomeDaoProvider, accountRepositoryProvider, categoryRepositoryProvider);
    }

    @Override
    public IncomeNotificationMapper get() {
        return newInstance(f.c.c_2.a(this.incomeDaoProvider), f.c.c_2.a(this.accountRepositoryProvider), f.c.c_2.a(this.categoryRepositoryProvider));
    }
}
