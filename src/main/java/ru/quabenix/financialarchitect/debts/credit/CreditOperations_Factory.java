package ru.quabenix.financialarchitect.debts.credit;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.category2.CategoryService;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.services.StringResolver;

/**
 * get() builds a new CreditOperations on every call.
 */
public final class CreditOperations_Factory implements d_2<CreditOperations> {
  private final a<StringResolver> resourcesProvider;

  private final a<CreditService> creditServiceProvider;

  private final a<ExpenseService> transactionServiceProvider;

  private final a<CategoryService> categoryServiceProvider;

  public CreditOperations_Factory(
      a<StringResolver> resourcesProvider,
      a<CreditService> creditServiceProvider,
      a<ExpenseService> transactionServiceProvider,
      a<CategoryService> categoryServiceProvider) {
    this.resourcesProvider = resourcesProvider;
    this.creditServiceProvider = creditServiceProvider;
    this.transactionServiceProvider = transactionServiceProvider;
    this.categoryServiceProvider = categoryServiceProvider;
  }

  @Override
  public CreditOperations get() {
    // Only the StringResolver is resolved here. The three services go through f.c.c_2.a to match
    // the f.a parameters of the constructor, and CreditOperations calls get() on them when it uses
    // them.
    return newInstance(
        resourcesProvider.get(),
        f.c.c_2.a(creditServiceProvider),
        f.c.c_2.a(transactionServiceProvider),
        f.c.c_2.a(categoryServiceProvider));
  }

  public static CreditOperations_Factory create(
      a<StringResolver> resourcesProvider,
      a<CreditService> creditServiceProvider,
      a<ExpenseService> transactionServiceProvider,
      a<CategoryService> categoryServiceProvider) {
    return new CreditOperations_Factory(
        resourcesProvider, creditServiceProvider, transactionServiceProvider, categoryServiceProvider);
  }

  public static CreditOperations newInstance(
      StringResolver resources,
      f.a<CreditService> creditService,
      f.a<ExpenseService> transactionService,
      f.a<CategoryService> categoryService) {
    return new CreditOperations(resources, creditService, transactionService, categoryService);
  }
}
