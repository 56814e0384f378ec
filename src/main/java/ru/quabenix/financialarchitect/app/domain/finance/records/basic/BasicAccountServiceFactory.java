/*
 * Dagger factory for BasicAccountService. Each call to get reads all four providers and passes the
 * values to the constructor in this order: StringResolver, Logger, AccountStore, ReadHandlerChain.
 * The field names do not match their types: bankProvider supplies the Logger and sessionProvider
 * the StringResolver. The static create and newInstance methods build the factory or the service
 * directly.
 */
package ru.quabenix.financialarchitect.app.domain.finance.records.basic;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.service3.ReadHandlerChain;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.services.StringResolver;

public final class BasicAccountServiceFactory implements Factory<BasicAccountService> {
  private final Provider<StringResolver> sessionProvider;

  private final Provider<Logger> bankProvider;

  private final Provider<AccountStore> storeProvider;

  private final Provider<ReadHandlerChain> helperProvider;

  public BasicAccountServiceFactory(Provider<StringResolver> sessionProvider,
      Provider<Logger> bankProvider, Provider<AccountStore> storeProvider,
      Provider<ReadHandlerChain> helperProvider) {
    this.sessionProvider = sessionProvider;
    this.bankProvider = bankProvider;
    this.storeProvider = storeProvider;
    this.helperProvider = helperProvider;
  }

  @Override
  public BasicAccountService get() {
    // A new service is built on every call, with fresh values taken from each provider.
    return newInstance(sessionProvider.get(), bankProvider.get(), storeProvider.get(), helperProvider.get());
  }

  public static BasicAccountServiceFactory create(Provider<StringResolver> sessionProvider,
      Provider<Logger> bankProvider, Provider<AccountStore> storeProvider,
      Provider<ReadHandlerChain> helperProvider) {
    return new BasicAccountServiceFactory(sessionProvider, bankProvider, storeProvider, helperProvider);
  }

  public static BasicAccountService newInstance(StringResolver session, Logger bank,
      AccountStore store, ReadHandlerChain helper) {
    return new BasicAccountService(session, bank, store, helper);
  }
}
