/*
 * Dagger factory for TransferService. On each get() it pulls a TransactionRunner, Logger,
 * TransactionDao and AccountDataSource from its four providers and passes them to the constructor
 * in that order. create wraps the providers in a factory, and newInstance builds a service
 * directly from ready values.
 */
package ru.quabenix.financialarchitect.core.domain.finance.operation.transfer;

import dagger.internal.Factory;
import javax.inject.Provider;

import ru.quabenix.financialarchitect.sources.AccountDataSource;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;

public final class TransferServiceFactory implements Factory<TransferService> {
  private final Provider<TransactionRunner> dbProvider;
  private final Provider<Logger> sharedProvider;
  private final Provider<TransactionDao> daoProvider;
  private final Provider<AccountDataSource> categoryProvider;

  public TransferServiceFactory(
      Provider<TransactionRunner> dbProvider,
      Provider<Logger> sharedProvider,
      Provider<TransactionDao> daoProvider,
      Provider<AccountDataSource> categoryProvider) {
    this.dbProvider = dbProvider;
    this.sharedProvider = sharedProvider;
    this.daoProvider = daoProvider;
    this.categoryProvider = categoryProvider;
  }

  @Override
  public TransferService get() {
    // Every provider is asked again on each call, so each call builds a new service.
    return newInstance(
        dbProvider.get(),
        sharedProvider.get(),
        daoProvider.get(),
        categoryProvider.get());
  }

  public static TransferServiceFactory create(
      Provider<TransactionRunner> dbProvider,
      Provider<Logger> sharedProvider,
      Provider<TransactionDao> daoProvider,
      Provider<AccountDataSource> categoryProvider) {
    return new TransferServiceFactory(dbProvider, sharedProvider, daoProvider, categoryProvider);
  }

  public static TransferService newInstance(
      TransactionRunner db,
      Logger shared,
      TransactionDao dao,
      AccountDataSource categoryProvider) {
    // Argument order must match the TransferService constructor: runner, logger, repository,
    // account data source.
    return new TransferService(db, shared, dao, categoryProvider);
  }
}
