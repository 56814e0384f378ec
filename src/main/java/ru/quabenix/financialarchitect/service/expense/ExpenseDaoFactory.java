/*
 * Dagger factory that builds an ExpenseDao from context, account and category providers.
 */
package ru.quabenix.financialarchitect.service.expense;

import android.content.Context;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.service3.EntryMap;
import ru.quabenix.financialarchitect.category2.CategoryDao;

public final class ExpenseDaoFactory implements dagger.internal.Factory<ExpenseDao> {
  private final Provider<Context> contextProvider;

  private final Provider<EntryMap> accountDaoProvider;

  private final Provider<CategoryDao> categoryDaoProvider;

  public ExpenseDaoFactory(Provider<Context> contextProvider_, Provider<EntryMap> accountDaoProvider_, Provider<CategoryDao> categoryDaoProvider_) {
    this.contextProvider = contextProvider_;
    this.accountDaoProvider = accountDaoProvider_;
    this.categoryDaoProvider = categoryDaoProvider_;
  }

  /**
   * Resolves all three providers at the moment of the call, and each call returns a new
   * ExpenseDao.
   */
  @Override
  public ExpenseDao get() {
    return newInstance(contextProvider.get(), accountDaoProvider.get(), categoryDaoProvider.get());
  }

  public static ExpenseDaoFactory create(Provider<Context> contextProvider, Provider<EntryMap> accountDaoProvider, Provider<CategoryDao> categoryDaoProvider) {
    return new ExpenseDaoFactory(contextProvider, accountDaoProvider, categoryDaoProvider);
  }

  /**
   * Builds the DAO directly from values that are already resolved; get delegates here after
   * calling the providers.
   */
  public static ExpenseDao newInstance(Context context, EntryMap accountDao, CategoryDao categoryDao) {
    return new ExpenseDao(context, accountDao, categoryDao);
  }
}
