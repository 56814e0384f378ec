/*
 * Static setters that store each Dagger Lazy service handle into the fragment's package-private
 * fields. They only assign the handles, so no service is created until get() is called on one. All
 * three must run before deleteOperation uses the handles.
 */
package ru.quabenix.financialarchitect.ui.transfers;

import dagger.Lazy;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;

public final class OperationListFragmentInjector {
  public static void injectIncomeProvider(OperationListFragment instance,
      Lazy<TransactionService> incomeProvider) {
    instance.incomeProvider = incomeProvider;
  }

  public static void injectExpenseProvider(OperationListFragment instance,
      Lazy<ExpenseService> expenseProvider) {
    instance.expenseProvider = expenseProvider;
  }

  public static void injectTransferProvider(OperationListFragment instance,
      Lazy<TransferService> transferProvider) {
    instance.transferProvider = transferProvider;
  }
}
