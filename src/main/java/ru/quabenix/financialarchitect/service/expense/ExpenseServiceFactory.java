/*
 * Dagger factory that builds an ExpenseService from four providers.
 */
package ru.quabenix.financialarchitect.service.expense;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.sources.PaymentDataSource;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;

public final class ExpenseServiceFactory implements dagger.internal.Factory<ExpenseService> {
  private final Provider<TransactionRunner> dbProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<ExpenseDao> daoProvider;

  private final Provider<PaymentDataSource> strategyProvider;

  public ExpenseServiceFactory(Provider<TransactionRunner> dbProvider_, Provider<Logger> loggerProvider_, Provider<ExpenseDao> daoProvider_, Provider<PaymentDataSource> strategyProvider_) {
    this.dbProvider = dbProvider_;
    this.loggerProvider = loggerProvider_;
    this.daoProvider = daoProvider_;
    this.strategyProvider = strategyProvider_;
  }

  /**
   * Resolves all four providers on each call and passes them in constructor order. The
   * PaymentDataSource, held here as the strategy, becomes the service's change tracker.
   */
  @Override
  public ExpenseService get() {
    return newInstance(dbProvider.get(), loggerProvider.get(), daoProvider.get(), strategyProvider.get());
  }

  public static ExpenseServiceFactory create(Provider<TransactionRunner> dbProvider, Provider<Logger> loggerProvider, Provider<ExpenseDao> daoProvider, Provider<PaymentDataSource> strategyProvider) {
    return new ExpenseServiceFactory(dbProvider, loggerProvider, daoProvider, strategyProvider);
  }

  /**
   * Builds the service directly from values that are already resolved; get delegates here.
   */
  public static ExpenseService newInstance(TransactionRunner db, Logger logger, ExpenseDao dao, PaymentDataSource strategy) {
    return new ExpenseService(db, logger, dao, strategy);
  }
}
