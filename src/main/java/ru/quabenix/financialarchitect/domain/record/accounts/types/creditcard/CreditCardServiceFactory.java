/*
 * Builds CreditCardService instances for Dagger from five providers. get takes a value from each
 * provider on every call and hands them to provideInstance, which calls the constructor with the
 * arguments in the same order. create is the static entry point that wraps the providers. The
 * provider named contextProvider supplies a StringResolver, which becomes the service's context
 * argument.
 */
package ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard;

import javax.inject.Provider;

import dagger.internal.Factory;

import ru.quabenix.financialarchitect.service3.WriteHandlerChain;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.services.StringResolver;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;

public final class CreditCardServiceFactory implements Factory<CreditCardService> {
  private final Provider<TransactionRunner> transactionRunnerProvider;

  /**
   * Despite its name, this provider supplies the StringResolver that the service uses to resolve
   * strings such as the picker header.
   */
  private final Provider<StringResolver> contextProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<CreditCardDao> daoProvider;

  private final Provider<WriteHandlerChain> chainProvider;

  public CreditCardServiceFactory(Provider<TransactionRunner> transactionRunnerProvider,
      Provider<StringResolver> contextProvider, Provider<Logger> loggerProvider,
      Provider<CreditCardDao> daoProvider, Provider<WriteHandlerChain> chainProvider) {
    this.transactionRunnerProvider = transactionRunnerProvider;
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
    this.daoProvider = daoProvider;
    this.chainProvider = chainProvider;
  }

  @Override
  public CreditCardService get() {
    // Each call builds a new service; whether the dao or chain is shared between services depends
    // on what the providers return.
    return provideInstance(transactionRunnerProvider.get(), contextProvider.get(), loggerProvider.get(), daoProvider.get(), chainProvider.get());
  }

  public static CreditCardServiceFactory create(
      Provider<TransactionRunner> transactionRunnerProvider,
      Provider<StringResolver> contextProvider, Provider<Logger> loggerProvider,
      Provider<CreditCardDao> daoProvider, Provider<WriteHandlerChain> chainProvider) {
    return new CreditCardServiceFactory(transactionRunnerProvider, contextProvider, loggerProvider, daoProvider, chainProvider);
  }

  public static CreditCardService provideInstance(
      TransactionRunner transactionRunner,
      StringResolver context, Logger logger,
      CreditCardDao dao, WriteHandlerChain chain) {
    // Argument order matches the CreditCardService constructor: transaction runner, string
    // resolver, logger, dao, chain.
    return new CreditCardService(transactionRunner, context, logger, dao, chain);
  }
}
