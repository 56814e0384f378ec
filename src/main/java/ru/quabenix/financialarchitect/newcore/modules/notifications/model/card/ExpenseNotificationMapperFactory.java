package ru.quabenix.financialarchitect.newcore.modules.notifications.model.card;

import h.a.a;

import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepository;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleRepository;

/**
 * Holds the three providers unchanged until get() builds the mapper from them.
 */
public final class ExpenseNotificationMapperFactory implements f.c.d_2<ExpenseNotificationMapper> {
  private final a<ExpenseService> expenseDaoProvider;

  private final a<AccountRecognitionRepository> accountRepositoryProvider;

  private final a<CategoryRuleRepository> categoryRepositoryProvider;

  public ExpenseNotificationMapperFactory(
      a<ExpenseService> expenseDaoProvider,
      a<AccountRecognitionRepository> accountRepositoryProvider,
      a<CategoryRuleRepository> categoryRepositoryProvider) {
    this.expenseDaoProvider = expenseDaoProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
  }

  public static ExpenseNotificationMapperFactory create(
      a<ExpenseService> expenseDaoProvider,
      a<AccountRecognitionRepository> accountRepositoryProvider,
      a<CategoryRuleRepository> categoryRepositoryProvider) {
    return new ExpenseNotificationMapperFactory(expenseDaoProvider, accountRepositoryProvider, categoryRepositoryProvider);
  }

  /**
   * Callable without a factory instance. It takes the providers in the order the mapper's
   * constructor expects.
   */
  public static ExpenseNotificationMapper newInstance(f.a<ExpenseService> expenseDaoProvider,
      f.a<AccountRecognitionRepository> accountRepositoryProvider,
      f.a<CategoryRuleRepository> categoryRepositoryProvider) {
    return new ExpenseNotificationMapper(expenseDaoProvider, accountRepositoryProvider, categoryRepositoryProvider);
  }

  @Override
  public ExpenseNotificationMapper get() {
    return newInstance(f.c.c_2.a(this.expenseDaoProvider), f.c.c_2.a(this.accountRepositoryProvider), f.c.c_2.a(this.categoryRepositoryProvider));
  }
}
