/*
 * Builds OperationCreators for Dagger from three mapper providers. get pulls one mapper from each
 * provider and passes them to newInstance. create only wraps the providers, so no mapper is
 * resolved until get is called.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.operations;

import dagger.internal.Factory;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotificationMapper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotificationMapper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotificationMapper;

public final class OperationCreatorsFactory implements Factory<OperationCreators> {
  private final javax.inject.Provider<IncomeNotificationMapper> incomeCreatorProvider;

  private final javax.inject.Provider<ExpenseNotificationMapper> expenseCreatorProvider;

  private final javax.inject.Provider<TransactionNotificationMapper> transferCreatorProvider;

  public OperationCreatorsFactory(
      javax.inject.Provider<IncomeNotificationMapper> incomeCreatorProvider,
      javax.inject.Provider<ExpenseNotificationMapper> expenseCreatorProvider,
      javax.inject.Provider<TransactionNotificationMapper> transferCreatorProvider) {
    this.incomeCreatorProvider = incomeCreatorProvider;
    this.expenseCreatorProvider = expenseCreatorProvider;
    this.transferCreatorProvider = transferCreatorProvider;
  }

  /**
   * Every call asks each provider again and returns a new OperationCreators; whether the mappers
   * themselves are shared depends on how the providers are scoped.
   */
  @Override
  public OperationCreators get() {
    return newInstance(
        incomeCreatorProvider.get(),
        expenseCreatorProvider.get(),
        transferCreatorProvider.get());
  }

  /**
   * Only stores the three providers in a new factory.
   */
  public static OperationCreatorsFactory create(
      javax.inject.Provider<IncomeNotificationMapper> incomeCreatorProvider,
      javax.inject.Provider<ExpenseNotificationMapper> expenseCreatorProvider,
      javax.inject.Provider<TransactionNotificationMapper> transferCreatorProvider) {
    return new OperationCreatorsFactory(
        incomeCreatorProvider, expenseCreatorProvider, transferCreatorProvider);
  }

  /**
   * Arguments follow the income, expense, transfer order of the OperationCreators constructor, not
   * the expense-first order of getCreators.
   */
  public static OperationCreators newInstance(
      IncomeNotificationMapper incomeCreator,
      ExpenseNotificationMapper expenseCreator,
      TransactionNotificationMapper transferCreator) {
    return new OperationCreators(incomeCreator, expenseCreator, transferCreator);
  }
}
