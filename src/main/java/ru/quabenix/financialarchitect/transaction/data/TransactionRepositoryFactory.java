/*
 * A Dagger factory that builds a TransactionRepository from a Context, an EntryMap used as the
 * account source, and a CategoryDao. get() asks each provider again and calls newInstance, so
 * every call constructs a new repository. create and newInstance are the static entry points used
 * when wiring.
 */
package ru.quabenix.financialarchitect.transaction.data;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import ru.quabenix.financialarchitect.category2.CategoryDao;
import ru.quabenix.financialarchitect.service3.EntryMap;

public final class TransactionRepositoryFactory implements Factory<TransactionRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<EntryMap> accountRepositoryProvider;

  private final Provider<CategoryDao> categoryRepositoryProvider;

  public TransactionRepositoryFactory(
      Provider<Context> contextProvider,
      Provider<EntryMap> accountRepositoryProvider,
      Provider<CategoryDao> categoryRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
  }

  /**
   * Only stores the providers; nothing is built until get is called.
   */
  public static TransactionRepositoryFactory create(
      Provider<Context> contextProvider,
      Provider<EntryMap> accountRepositoryProvider,
      Provider<CategoryDao> categoryRepositoryProvider) {
    return new TransactionRepositoryFactory(contextProvider, accountRepositoryProvider, categoryRepositoryProvider);
  }

  public static TransactionRepository newInstance(
      Context context,
      EntryMap accountRepository,
      CategoryDao categoryRepository) {
    return new TransactionRepository(context, accountRepository, categoryRepository);
  }

  @Override
  public TransactionRepository get() {
    // Providers are read in constructor order: context, accounts, then categories.
    return newInstance(contextProvider.get(), accountRepositoryProvider.get(), categoryRepositoryProvider.get());
  }
}
