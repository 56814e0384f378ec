/*
 * A Dagger factory that builds AccountRecognitionRepository from five providers. Each call to
 * get() builds a new repository. It pulls the DAO, the entry source and the string resolver right
 * away. The two account services are wrapped with DoubleCheck.lazy, so each is created only on
 * first use and then cached in that repository's Lazy handle. create and newInstance are static
 * entry points: one gives the factory, the other builds a repository from values the caller
 * already holds.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.service3.EntryMap;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.services.StringResolver;

public final class AccountRecognitionRepositoryFactory implements Factory<AccountRecognitionRepository> {
  private final Provider<AccountRecognitionRuleDao> ruleDaoProvider;

  private final Provider<EntryMap> sourceProvider;

  private final Provider<StringResolver> settingsProvider;

  /**
   * accountProvider supplies the BasicAccountService and ruleProvider the CreditCardService; they
   * feed the repository's rulesProvider and observerProvider parameters in that order.
   */
  private final Provider<BasicAccountService> accountProvider;

  private final Provider<CreditCardService> ruleProvider;

  public AccountRecognitionRepositoryFactory(Provider<AccountRecognitionRuleDao> ruleDaoProvider,
      Provider<EntryMap> sourceProvider, Provider<StringResolver> settingsProvider,
      Provider<BasicAccountService> accountProvider, Provider<CreditCardService> ruleProvider) {
    this.ruleDaoProvider = ruleDaoProvider;
    this.sourceProvider = sourceProvider;
    this.settingsProvider = settingsProvider;
    this.accountProvider = accountProvider;
    this.ruleProvider = ruleProvider;
  }

  @Override
  public AccountRecognitionRepository get() {
    // DoubleCheck.lazy makes a new wrapper on every call, so repositories from this factory never
    // share a Lazy handle.
    return newInstance(ruleDaoProvider.get(), sourceProvider.get(), settingsProvider.get(), DoubleCheck.lazy(accountProvider), DoubleCheck.lazy(ruleProvider));
  }

  public static AccountRecognitionRepositoryFactory create(
      Provider<AccountRecognitionRuleDao> ruleDaoProvider, Provider<EntryMap> sourceProvider,
      Provider<StringResolver> settingsProvider, Provider<BasicAccountService> accountProvider,
      Provider<CreditCardService> ruleProvider) {
    return new AccountRecognitionRepositoryFactory(ruleDaoProvider, sourceProvider, settingsProvider, accountProvider, ruleProvider);
  }

  public static AccountRecognitionRepository newInstance(AccountRecognitionRuleDao ruleDao,
      EntryMap accountMapSource, StringResolver stringResolver,
      Lazy<BasicAccountService> rulesProvider, Lazy<CreditCardService> observerProvider) {
    return new AccountRecognitionRepository(ruleDao, accountMapSource, stringResolver, rulesProvider, observerProvider);
  }
}
