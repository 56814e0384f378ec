/*
 * Builds PositionUpdater instances for Dagger from providers of the credit card service and the
 * transaction service. get() wraps both providers as lazy values. The static create and
 * newInstance methods support wiring from providers or from ready Lazy values.
 */
package ru.quabenix.financialarchitect.adjustment;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;

public final class PositionUpdaterFactory implements Factory<PositionUpdater> {
  private final Provider<CreditCardService> ledger;

  private final Provider<TransactionService> transactions;

  public PositionUpdaterFactory(Provider<CreditCardService> ledger,
      Provider<TransactionService> transactions) {
    this.ledger = ledger;
    this.transactions = transactions;
  }

  @Override
  public PositionUpdater get() {
    // DoubleCheck.lazy calls each provider at most once per updater, on first use. Every get()
    // call builds a new PositionUpdater.
    return newInstance(DoubleCheck.lazy(ledger), DoubleCheck.lazy(transactions));
  }

  public static PositionUpdaterFactory create(Provider<CreditCardService> ledger,
      Provider<TransactionService> transactions) {
    return new PositionUpdaterFactory(ledger, transactions);
  }

  public static PositionUpdater newInstance(Lazy<CreditCardService> ledger,
      Lazy<TransactionService> transactions) {
    return new PositionUpdater(ledger, transactions);
  }
}
