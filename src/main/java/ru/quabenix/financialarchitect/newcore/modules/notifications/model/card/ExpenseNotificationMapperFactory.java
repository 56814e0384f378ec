/*
 * Builds ExpenseNotificationMapper instances for Dagger from three Providers. get wraps each
 * Provider in DoubleCheck.lazy, which turns it into a Lazy that calls the Provider once and caches
 * the result. It then hands the three Lazies to newInstance, which calls the mapper's constructor.
 * create is a static way to build the factory itself.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.model.card;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepository;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleRepository;

public final class ExpenseNotificationMapperFactory implements dagger.internal.Factory<ExpenseNotificationMapper> {
  /**
   * Held unwrapped and wrapped anew on every get(), so each mapper gets its own Lazy handles.
   */
  private final Provider<ExpenseService> expenseDaoProvider;

  private final Provider<AccountRecognitionRepository> accountRepositoryProvider;

  private final Provider<CategoryRuleRepository> categoryRepositoryProvider;

  public ExpenseNotificationMapperFactory(
      Provider<ExpenseService> expenseDaoProvider,
      Provider<AccountRecognitionRepository> accountRepositoryProvider,
      Provider<CategoryRuleRepository> categoryRepositoryProvider) {
    this.expenseDaoProvider = expenseDaoProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
  }

  /**
   * Same as the constructor, as a static entry point.
   */
  public static ExpenseNotificationMapperFactory create(
      Provider<ExpenseService> expenseDaoProvider,
      Provider<AccountRecognitionRepository> accountRepositoryProvider,
      Provider<CategoryRuleRepository> categoryRepositoryProvider) {
    return new ExpenseNotificationMapperFactory(expenseDaoProvider, accountRepositoryProvider, categoryRepositoryProvider);
  }

  /**
   * Lets callers that already hold Lazy handles build a mapper directly, without providers.
   */
  public static ExpenseNotificationMapper newInstance(dagger.Lazy<ExpenseService> expenseDaoProvider,
      dagger.Lazy<AccountRecognitionRepository> accountRepositoryProvider,
      dagger.Lazy<CategoryRuleRepository> categoryRepositoryProvider) {
    return new ExpenseNotificationMapper(expenseDaoProvider, accountRepositoryProvider, categoryRepositoryProvider);
  }

  /**
   * Each call returns a new mapper. Two mappers share a dependency instance only if the underlying
   * Provider returns the same object.
   */
  @Override
  public ExpenseNotificationMapper get() {
    return newInstance(dagger.internal.DoubleCheck.lazy(this.expenseDaoProvider), dagger.internal.DoubleCheck.lazy(this.accountRepositoryProvider), dagger.internal.DoubleCheck.lazy(this.categoryRepositoryProvider));
  }
}
