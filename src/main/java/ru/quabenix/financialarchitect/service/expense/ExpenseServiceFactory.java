package ru.quabenix.financialarchitect.service.expense;

import h.a.a;

import ru.quabenix.financialarchitect.i.f.sources.PaymentDataSource;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;

/**
 * Each get() fetches all four providers and builds a new ExpenseService. Nothing is cached here.
 */
public final class ExpenseServiceFactory implements f.c.d_2<ExpenseService> {
  private final a<TransactionRunner> dbProvider;

  private final a<Logger> loggerProvider;

  private final a<ExpenseDao> daoProvider;

  /**
   * Supplies the PaymentDataSource that the service uses as its change tracker.
   */
  private final a<PaymentDataSource> strategyProvider;

  public ExpenseServiceFactory(a<TransactionRunner> dbProvider_, a<Logger> loggerProvider_, a<ExpenseDao> daoProvider_, a<PaymentDataSource> strategyProvider_) {
    this.dbProvider = dbProvider_;
    this.loggerProvider = loggerProvider_;
    this.daoProvider = daoProvider_;
    this.strategyProvider = strategyProvider_;
  }

  @Override
  public ExpenseService get() {
    return newInstance(dbProvider.get(), loggerProvider.get(), daoProvider.get(), strategyProvider.get());
  }

  public static ExpenseServiceFactory create(a<TransactionRunner> dbProvider, a<Logger> loggerProvider, a<ExpenseDao> daoProvider, a<PaymentDataSource> strategyProvider) {
    return new ExpenseServiceFactory(dbProvider, loggerProvider, daoProvider, strategyProvider);
  }

  /**
   * Takes the same arguments as the ExpenseService constructor, in the same order.
   */
  public static ExpenseService newInstance(TransactionRunner db, Logger logger, ExpenseDao dao, PaymentDataSource strategy) {
    return new ExpenseService(db, logger, dao, strategy);
  }
}
