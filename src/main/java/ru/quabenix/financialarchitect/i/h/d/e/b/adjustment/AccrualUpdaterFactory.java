package ru.quabenix.financialarchitect.i.h.d.e.b.adjustment;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;
import ru.quabenix.financialarchitect.creditcard.data.DebtRepository;

public final class AccrualUpdaterFactory implements Factory<AccrualUpdater> {
  private final Provider<DebtRepository> ledger;

  private final Provider<TransferService> transfers;

  public AccrualUpdaterFactory(Provider<DebtRepository> ledger,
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

  public static AccrualUpdaterFactory create(Provider<DebtRepository> ledger,
      Provider<TransferService> transfers) {
    return new AccrualUpdaterFactory(ledger, transfers);
  }

  public static AccrualUpdater newInstance(Lazy<DebtRepository> ledger,
      Lazy<TransferService> transfers) {
    return new AccrualUpdater(ledger, transfers);
  }
}
