/*
 * Dagger factory for TransactionDao. get() pulls a Context and an EntryMap from its providers and
 * builds a new TransactionDao on every call. create and newInstance offer the same wiring as
 * static helpers.
 */
package ru.quabenix.financialarchitect.core.domain.finance.operation.transfer;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import ru.quabenix.financialarchitect.service3.EntryMap;

public final class TransactionDaoFactory implements Factory<TransactionDao> {
  private final Provider<Context> contextProvider;
  private final Provider<EntryMap> accountProvider;

  public TransactionDaoFactory(
      Provider<Context> contextProvider, Provider<EntryMap> accountProvider) {
    this.contextProvider = contextProvider;
    this.accountProvider = accountProvider;
  }

  @Override
  public TransactionDao get() {
    return newInstance(
        contextProvider.get(), accountProvider.get());
  }

  public static TransactionDaoFactory create(
      Provider<Context> contextProvider,
      Provider<EntryMap> accountProvider) {
    return new TransactionDaoFactory(
        contextProvider, accountProvider);
  }

  /**
   * Builds the repository straight from ready values; get() delegates here.
   */
  public static TransactionDao newInstance(Context context, EntryMap accountProvider) {
    return new TransactionDao(context, accountProvider);
  }
}
