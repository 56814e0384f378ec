package ru.quabenix.financialarchitect.app.domain.finance.records.basic;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.service3.ReadHandlerChain;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.services.StringResolver;

/**
 * The field names do not match their types: bankProvider supplies the Logger, sessionProvider the
 * StringResolver, and helperProvider the ReadHandlerChain used as the delete validator.
 */
public final class BasicAccountServiceFactory implements d_2<BasicAccountService> {
  private final a<StringResolver> sessionProvider;

  private final a<Logger> bankProvider;

  private final a<AccountStore> storeProvider;

  private final a<ReadHandlerChain> helperProvider;

  public BasicAccountServiceFactory(a<StringResolver> sessionProvider,
      a<Logger> bankProvider, a<AccountStore> storeProvider,
      a<ReadHandlerChain> helperProvider) {
    this.sessionProvider = sessionProvider;
    this.bankProvider = bankProvider;
    this.storeProvider = storeProvider;
    this.helperProvider = helperProvider;
  }

  @Override
  public BasicAccountService get() {
    // The argument order must follow the BasicAccountService constructor: resolver, logger, store,
    // validator. A new service is built on every call.
    return newInstance(sessionProvider.get(), bankProvider.get(), storeProvider.get(), helperProvider.get());
  }

  public static BasicAccountServiceFactory create(a<StringResolver> sessionProvider,
      a<Logger> bankProvider, a<AccountStore> storeProvider,
      a<ReadHandlerChain> helperProvider) {
    return new BasicAccountServiceFactory(sessionProvider, bankProvider, storeProvider, helperProvider);
  }

  public static BasicAccountService newInstance(StringResolver session, Logger bank,
      AccountStore store, ReadHandlerChain helper) {
    return new BasicAccountService(session, bank, store, helper);
  }
}
