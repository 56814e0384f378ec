/*
 * Builds TransferProcessor instances for Dagger from providers of the credit card service and the
 * expense service. get() wraps both providers as lazy values. The static create and newInstance
 * methods support wiring from providers or from ready Lazy values.
 */
package ru.quabenix.financialarchitect.adjustment;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;

public final class TransferProcessorFactory implements Factory<TransferProcessor> {
  private final Provider<CreditCardService> ledger;

  private final Provider<ExpenseService> balances;

  public TransferProcessorFactory(Provider<CreditCardService> ledger,
      Provider<ExpenseService> balances) {
    this.ledger = ledger;
    this.balances = balances;
  }

  @Override
  public TransferProcessor get() {
    // Each provider is called at most once per processor, when first used. Every get() call
    // returns a new TransferProcessor.
    return newInstance(DoubleCheck.lazy(ledger), DoubleCheck.lazy(balances));
  }

  public static TransferProcessorFactory create(Provider<CreditCardService> ledger,
      Provider<ExpenseService> balances) {
    return new TransferProcessorFactory(ledger, balances);
  }

  public static TransferProcessor newInstance(Lazy<CreditCardService> ledger,
      Lazy<ExpenseService> balances) {
    return new TransferProcessor(ledger, balances);
  }
}
