package ru.quabenix.financialarchitect.ui.operations;

import f.a;

import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;

// Injects the service providers into DetailScreen.
public final class ProviderBinder {

  /**
   * Plain field setters, so whoever builds a DetailScreen can supply its providers; each call
   * replaces the one set before.
   */
  public static void setIncomeProvider(DetailScreen screen, a<TransactionService> provider) {
    screen.incomeServiceProvider = provider;
  }

  public static void setExpenseProvider(DetailScreen screen, a<ExpenseService> provider) {
    screen.expenseServiceProvider = provider;
  }
}
