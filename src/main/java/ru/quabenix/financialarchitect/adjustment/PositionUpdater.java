package ru.quabenix.financialarchitect.adjustment;

import dagger.Lazy;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.transaction.data.Transaction;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardAccount;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;

/**
 * Adjusts credit card balances when transactions change.
 */
public class PositionUpdater {

    private final Lazy<CreditCardService> ledger;
    private final Lazy<TransactionService> transactions;

    public PositionUpdater(
            Lazy<CreditCardService> ledgerProvider,
            Lazy<TransactionService> transactionsProvider
    ) {
        ledger = ledgerProvider;
        transactions = transactionsProvider;
    }

    /**
     * Applies the transaction when it is recorded:
     * decreases the balance of the credit card it belongs to.
     */
    public void onTransactionAdded(Transaction transaction) {
        // Transactions move a card balance the opposite way to expenses: recording one decreases
        // the balance, and removing it increases the balance again.
        Record account = transaction.getAccount();

        // Only credit-card accounts carry a balance in this ledger. Other account types are
        // ignored.
        if (account instanceof CreditCardAccount) {
            long amount = transaction.getAmount();
            ledger.get().decreaseBalance((CreditCardAccount) account, amount);
        }
    }

    /**
     * Reverses the transaction when it is deleted:
     * increases the balance of the credit card it belonged to.
     */
    public void onTransactionRemoved(Transaction transaction) {
        Record account = transaction.getAccount();

        if (account instanceof CreditCardAccount) {
            long amount = transaction.getAmount();
            ledger.get().increaseBalance((CreditCardAccount) account, amount);
        }
    }

    /**
     * Adjusts the credit card balance when a transaction is edited.
     * Handles both account changes and amount-only changes.
     */
    public void onTransactionUpdated(Transaction previous, Transaction current) {
        Record previousAccount = previous.getAccount();
        Record currentAccount = current.getAccount();

        boolean wasCreditCard = previousAccount instanceof CreditCardAccount;
        boolean isCreditCard = currentAccount instanceof CreditCardAccount;

        if (!wasCreditCard && !isCreditCard) {
            return;
        }

        long previousAmount = previous.getAmount();
        long amount = current.getAmount();

        // On an account switch, the old card gets the full previous amount back. The new card is
        // decreased by the full current amount.
        if (previousAccount.getId() != currentAccount.getId()) {
            if (wasCreditCard) {
                ledger.get().increaseBalance((CreditCardAccount) previousAccount, previousAmount);
            }
            if (!isCreditCard) {
                return;
            }
        } else if (previousAmount != amount) {
            // For example, 200 to 350 on the same card gives decreaseBalance(150), and 350 to 200
            // gives decreaseBalance(-150).
            amount -= previousAmount;
        } else {
            return;
        }

        ledger.get().decreaseBalance((CreditCardAccount) currentAccount, amount);
    }

    /**
     * Checks whether the card can be safely deleted.
     * Throws {@link LedgerBlockedException} if any transactions
     * still reference the card.
     */
    public void ensureNoTransactions(CreditCardAccount card) throws LedgerBlockedException {
        // A single reference check decides deletability. Callers that only need the answer can use
        // hasTransactions instead.
        if (transactions.get().hasTransactions(card)) {
            throw new LedgerBlockedException();
        }
    }

    /**
     * Returns {@code true} if the card is referenced by at least one transaction.
     */
    public boolean hasTransactions(CreditCardAccount card) {
        return transactions.get().hasTransactions(card);
    }

    /**
     * Thrown when a credit card cannot be deleted because transactions
     * are still attached to that card.
     */
    public static class LedgerBlockedException extends Exception {
    }
}
