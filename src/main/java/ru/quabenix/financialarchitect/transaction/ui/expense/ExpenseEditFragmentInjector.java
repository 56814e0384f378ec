/*
 * Sets the fragment's package-private service field, which onPrepare and createBinding use, so it
 * has to run before them.
 */
package ru.quabenix.financialarchitect.transaction.ui.expense;

import ru.quabenix.financialarchitect.service.expense.ExpenseService;

public final class ExpenseEditFragmentInjector {
  public static void injectService(ExpenseEditFragment instance, ExpenseService service) {
    instance.service = service;
  }
}
