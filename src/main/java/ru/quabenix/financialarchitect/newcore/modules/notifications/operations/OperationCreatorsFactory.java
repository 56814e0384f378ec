package ru.quabenix.financialarchitect.newcore.modules.notifications.operations;

import f.c.d_2;

import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotificationMapper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotificationMapper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotificationMapper;

/**
 * Each get() builds a new OperationCreators and fetches each mapper from its provider at that
 * moment; nothing is cached.
 */
public final class OperationCreatorsFactory implements d_2<OperationCreators> {
  private final h.a.a<IncomeNotificationMapper> incomeCreatorProvider;

  private final h.a.a<ExpenseNotificationMapper> expenseCreatorProvider;

  private final h.a.a<TransactionNotificationMapper> transferCreatorProvider;

  public OperationCreatorsFactory(
      h.a.a<IncomeNotificationMapper> incomeCreatorProvider,
      h.a.a<ExpenseNotificationMapper> expenseCreatorProvider,
      h.a.a<TransactionNotificationMapper> transferCreatorProvider) {
    this.incomeCreatorProvider = incomeCreatorProvider;
    this.expenseCreatorProvider = expenseCreatorProvider;
    this.transferCreatorProvider = transferCreatorProvider;
  }

  @Override
  public OperationCreators get() {
    // The arguments here are in the order income, expense, transfer, while getCreators lists them
    // as expense, income, transfer. The parameter types differ, so a swap here does not compile.
    return newInstance(
        incomeCreatorProvider.get(),
        expenseCreatorProvider.get(),
        transferCreatorProvider.get());
  }

  /**
   * Only stores the providers; no mapper is resolved until get() is called.
   */
  public static OperationCreatorsFactory create(
      h.a.a<IncomeNotificationMapper> incomeCreatorProvider,
      h.a.a<ExpenseNotificationMapper> expenseCreatorProvider,
      h.a.a<TransactionNotificationMapper> transferCreatorProvider) {
    return new OperationCreatorsFactory(
        incomeCreatorProvider, expenseCreatorProvider, transferCreatorProvider);
  }

  public static OperationCreators newInstance(
      IncomeNotificationMapper incomeCreator,
      ExpenseNotificationMapper expenseCreator,
      TransactionNotificationMapper transferCreator) {
    return new OperationCreators(incomeCreator, expenseCreator, transferCreator);
  }
}
