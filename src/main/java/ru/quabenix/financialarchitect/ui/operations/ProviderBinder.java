/*
 * Static setters write lazily resolved income and expense service handles straight into a
 * DetailScreen's fields, where a later call replaces the earlier handle.
 */
package ru.quabenix.financialarchitect.ui.operations;

import dagger.Lazy;

import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;

// Injects the service providers into DetailScreen.
public final class ProviderBinder {

  public static void setIncomeProvider(DetailScreen screen, Lazy<TransactionService> provider) {
    screen.incomeServiceProvider = provider;
  }

  public static void setExpenseProvider(DetailScreen screen, Lazy<ExpenseService> provider) {
    screen.expenseServiceProvider = provider;
  }
}
