package ru.quabenix.financialarchitect.service.expense;

import android.content.Context;

import h.a.a;

import ru.quabenix.financialarchitect.service3.EntryMap;
import ru.quabenix.financialarchitect.category2.CategoryDao;

/**
 * Each get() fetches every provider and builds a new ExpenseDao. Nothing is cached here.
 */
public final class ExpenseDaoFactory implements f.c.d_2<ExpenseDao> {
  private final a<Context> contextProvider;

  private final a<EntryMap> accountDaoProvider;

  private final a<CategoryDao> categoryDaoProvider;

  public ExpenseDaoFactory(a<Context> contextProvider_, a<EntryMap> accountDaoProvider_, a<CategoryDao> categoryDaoProvider_) {
    this.contextProvider = contextProvider_;
    this.accountDaoProvider = accountDaoProvider_;
    this.categoryDaoProvider = categoryDaoProvider_;
  }

  @Override
  public ExpenseDao get() {
    return newInstance(contextProvider.get(), accountDaoProvider.get(), categoryDaoProvider.get());
  }

  public static ExpenseDaoFactory create(a<Context> contextProvider, a<EntryMap> accountDaoProvider, a<CategoryDao> categoryDaoProvider) {
    return new ExpenseDaoFactory(contextProvider, accountDaoProvider, categoryDaoProvider);
  }

  /**
   * Takes the same arguments as the ExpenseDao constructor and passes them on unchanged.
   */
  public static ExpenseDao newInstance(Context context, EntryMap accountDao, CategoryDao categoryDao) {
    return new ExpenseDao(context, accountDao, categoryDao);
  }
}
