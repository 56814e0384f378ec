/*
 * A Dagger factory that builds a TransactionService from a TransactionRunner, a Logger, a
 * TransactionRepository and a TransferDataSource. Each get() asks every provider again and
 * constructs a new service.
 */
package ru.quabenix.financialarchitect.transaction.data;

import dagger.internal.Factory;
import javax.inject.Provider;

import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.sources.TransferDataSource;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;

public final class TransactionServiceFactory implements Factory<TransactionService> {
  private final Provider<TransactionRunner> databaseProvider;

  /**
   * Holds the Logger provider; get passes its value as the second constructor argument.
   */
  private final Provider<Logger> executorsProvider;

  private final Provider<TransactionRepository> repositoryProvider;

  /**
   * Holds the TransferDataSource provider, whose value is passed last to the constructor.
   */
  private final Provider<TransferDataSource> loggerProvider;

  public TransactionServiceFactory(
      Provider<TransactionRunner> databaseProvider,
      Provider<Logger> executorsProvider,
      Provider<TransactionRepository> repositoryProvider,
      Provider<TransferDataSource> loggerProvider) {
    this.databaseProvider = databaseProvider;
    this.executorsProvider = executorsProvider;
    this.repositoryProvider = repositoryProvider;
    this.loggerProvider = loggerProvider;
  }

  /**
   * Only stores the providers; nothing is built until get is called.
   */
  public static TransactionServiceFactory create(
      Provider<TransactionRunner> databaseProvider,
      Provider<Logger> executorsProvider,
      Provider<TransactionRepository> repositoryProvider,
      Provider<TransferDataSource> loggerProvider) {
    return new TransactionServiceFactory(databaseProvider, executorsProvider, repositoryProvider, loggerProvider);
  }

  public static TransactionService newInstance(
      TransactionRunner databaseRuner,
      Logger logger,
      TransactionRepository repository,
      TransferDataSource dataSource) {
    return new TransactionService(databaseRuner, logger, repository, dataSource);
  }

  @Override
  public TransactionService get() {
    // Argument order follows the TransactionService constructor: runner, logger, repository, then
    // data source.
    return newInstance(databaseProvider.get(), executorsProvider.get(), repositoryProvider.get(), loggerProvider.get());
  }
}
