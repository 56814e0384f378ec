package ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard;

import h.a.a;

import f.c.d_2;

import ru.quabenix.financialarchitect.service3.WriteHandlerChain;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.services.StringResolver;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;

/**
 * Builds a new CreditCardService on every get() call, resolving all five providers each time.
 */
public final class CreditCardServiceFactory implements d_2<CreditCardService> {
  private final a<TransactionRunner> transactionRunnerProvider;

  private final a<StringResolver> contextProvider;

  private final a<Logger> loggerProvider;

  private final a<CreditCardDao> daoProvider;

  private final a<WriteHandlerChain> chainProvider;

  public CreditCardServiceFactory(a<TransactionRunner> transactionRunnerProvider,
      a<StringResolver> contextProvider, a<Logger> loggerProvider,
      a<CreditCardDao> daoProvider, a<WriteHandlerChain> chainProvider) {
    this.transactionRunnerProvider = transactionRunnerProvider;
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
    this.daoProvider = daoProvider;
    this.chainProvider = chainProvider;
  }

  @Override
  public CreditCardService get() {
    // The argument order must match the CreditCardService constructor: transaction runner, string
    // resolver, logger, dao, chain.
    return provideInstance(transactionRunnerProvider.get(), contextProvider.get(), loggerProvider.get(), daoProvider.get(), chainProvider.get());
  }

  public static CreditCardServiceFactory create(
      a<TransactionRunner> transactionRunnerProvider,
      a<StringResolver> contextProvider, a<Logger> loggerProvider,
      a<CreditCardDao> daoProvider, a<WriteHandlerChain> chainProvider) {
    return new CreditCardServiceFactory(transactionRunnerProvider, contextProvider, loggerProvider, daoProvider, chainProvider);
  }

  /**
   * Static, so a service can be built directly from its dependencies without a factory instance.
   */
  public static CreditCardService provideInstance(
      TransactionRunner transactionRunner,
      StringResolver context, Logger logger,
      CreditCardDao dao, WriteHandlerChain chain) {
    return new CreditCardService(transactionRunner, context, logger, dao, chain);
  }
}
