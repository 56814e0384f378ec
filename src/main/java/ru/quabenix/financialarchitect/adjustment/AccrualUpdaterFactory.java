/*
 * Builds AccrualUpdater objects for Dagger from two providers, one for the card service and one
 * for the transfer service. get() turns each provider into a Lazy and passes both to newInstance.
 * create and newInstance are static shortcuts for building the factory or the updater directly.
 */
package ru.quabenix.financialarchitect.adjustment;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;

public final class AccrualUpdaterFactory implements Factory<AccrualUpdater> {
  private final Provider<CreditCardService> ledger;

  private final Provider<TransferService> transfers;

  public AccrualUpdaterFactory(Provider<CreditCardService> ledger,
      Provider<TransferService> transfers) {
    this.ledger = ledger;
    this.transfers = transfers;
  }

  @Override
  public AccrualUpdater get() {
    // Each get() builds a new AccrualUpdater. Both providers pass through DoubleCheck.lazy, so
    // each instance resolves the repository and the transfer service once, on first use.
    return newInstance(DoubleCheck.lazy(ledger), DoubleCheck.lazy(transfers));
  }

  /**
   * create only stores the two providers, so neither dependency is resolved until get() or a later
   * Lazy call.
   */
  public static AccrualUpdaterFactory create(Provider<CreditCardService> ledger,
      Provider<TransferService> transfers) {
    return new AccrualUpdaterFactory(ledger, transfers);
  }

  /**
   * newInstance forwards to the constructor unchanged, so the given Lazy objects keep whatever
   * caching they already have.
   */
  public static AccrualUpdater newInstance(Lazy<CreditCardService> ledger,
      Lazy<TransferService> transfers) {
    return new AccrualUpdater(ledger, transfers);
  }
}
