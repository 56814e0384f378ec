/*
 * Dagger factory that builds a new CreditOperations on every get(). Each instance gets its own
 * DoubleCheck lazies, so it resolves each service at most once, on first use, without sharing that
 * cache with other instances.
 */
package ru.quabenix.financialarchitect.debts.credit;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.category2.CategoryService;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.services.StringResolver;

public final class CreditOperations_Factory implements Factory<CreditOperations> {
  /**
   * Provider for the resolver used to format credit category titles.
   */
  private final Provider<StringResolver> resourcesProvider;

  private final Provider<CreditService> creditServiceProvider;

  private final Provider<ExpenseService> transactionServiceProvider;

  private final Provider<CategoryService> categoryServiceProvider;

  /**
   * Stores the four providers unresolved; nothing is looked up until get() runs.
   */
  public CreditOperations_Factory(
      Provider<StringResolver> resourcesProvider,
      Provider<CreditService> creditServiceProvider,
      Provider<ExpenseService> transactionServiceProvider,
      Provider<CategoryService> categoryServiceProvider) {
    this.resourcesProvider = resourcesProvider;
    this.creditServiceProvider = creditServiceProvider;
    this.transactionServiceProvider = transactionServiceProvider;
    this.categoryServiceProvider = categoryServiceProvider;
  }

  @Override
  public CreditOperations get() {
    // Only the StringResolver is resolved here. The three services go through DoubleCheck.lazy to match
    // the Lazy parameters of the constructor, and CreditOperations calls get() on them when it uses
    // them.
    return newInstance(
        resourcesProvider.get(),
        dagger.internal.DoubleCheck.lazy(creditServiceProvider),
        dagger.internal.DoubleCheck.lazy(transactionServiceProvider),
        dagger.internal.DoubleCheck.lazy(categoryServiceProvider));
  }

  /**
   * Static entry point equivalent to the constructor.
   */
  public static CreditOperations_Factory create(
      Provider<StringResolver> resourcesProvider,
      Provider<CreditService> creditServiceProvider,
      Provider<ExpenseService> transactionServiceProvider,
      Provider<CategoryService> categoryServiceProvider) {
    return new CreditOperations_Factory(
        resourcesProvider, creditServiceProvider, transactionServiceProvider, categoryServiceProvider);
  }

  /**
   * Builds CreditOperations directly from ready values, bypassing providers; argument order
   * matches the CreditOperations constructor.
   */
  public static CreditOperations newInstance(
      StringResolver resources,
      dagger.Lazy<CreditService> creditService,
      dagger.Lazy<ExpenseService> transactionService,
      dagger.Lazy<CategoryService> categoryService) {
    return new CreditOperations(resources, creditService, transactionService, categoryService);
  }
}
