package ru.quabenix.financialarchitect.adjustment;

import dagger.Lazy;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardAccount;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;

/**
 * Keeps credit card balances in sync when transfers between accounts change.
 * <p>
 * Each transfer has a source account and a destination account.
 * When a card is the source, its balance increases by the source amount.
 * When a card is the destination, its balance decreases by the destination amount.
 */
public class AccrualUpdater {

    private final Lazy<CreditCardService> ledger;
    private final Lazy<TransferService> transfers;

    public AccrualUpdater(
            Lazy<CreditCardService> ledgerProvider,
            Lazy<TransferService> transfersProvider
    ) {
        ledger = ledgerProvider;
        transfers = transfersProvider;
    }

    /**
     * Applies amount changes for one side of a transfer.
     * When the account switches, the old card's balance is decreased and the new one's is increased.
     * When the same account is kept, only the difference is applied.
     */
    private void adjustBalance(Record previousAccount, long previousAmount, Record currentAccount, long currentAmount) {
        // This method is shared by both sides of a transfer. onTransferUpdated passes destination
        // amounts negated, so the same decrease and increase calls run with flipped signs.
        boolean wasCreditCard = previousAccount instanceof CreditCardAccount;
        boolean isCreditCard = currentAccount instanceof CreditCardAccount;

        if (!wasCreditCard && !isCreditCard) {
            return;
        }

        long delta = currentAmount;

        // On an account switch, the old card is decreased by the previous amount and the new card
        // is increased by the full current amount. On the destination side, an old toAmount of 100
        // arrives as -100.
        if (previousAccount.getId() != currentAccount.getId()) {
            if (wasCreditCard) {
                ledger.get().decreaseBalance((CreditCardAccount) previousAccount, previousAmount);
            }
            if (!isCreditCard) {
                return;
            }
        } else if (previousAmount != delta) {
            // For example, a source amount going from 100 to 150 gives increaseBalance(50). A
            // destination toAmount going from 100 to 150 arrives as -100 and -150, which gives
            // increaseBalance(-50).
            delta -= previousAmount;
        } else {
            return;
        }

        ledger.get().increaseBalance((CreditCardAccount) currentAccount, delta);
    }

    /**
     * Adjusts balances when a transfer is recorded.
     * Increases the source card's balance and decreases the destination card's balance.
     */
    public void onTransferAdded(Transaction transfer) {
        // The source side uses getAmount and the destination side uses getToAmount, and the two
        // values may differ. A transfer between two cards updates both of them.
        Record account = transfer.getAccount();

        if (account instanceof CreditCardAccount) {
            long amount = transfer.getAmount();
            ledger.get().increaseBalance((CreditCardAccount) account, amount);
        }

        Record toAccount = transfer.getToAccount();

        if (toAccount instanceof CreditCardAccount) {
            long amount = transfer.getToAmount();
            ledger.get().decreaseBalance((CreditCardAccount) toAccount, amount);
        }
    }

    /**
     * Reverses balance changes when a transfer is deleted.
     * Decreases the source card's balance and increases the destination card's balance.
     */
    public void onTransferRemoved(Transaction transfer) {
        Record account = transfer.getAccount();

        if (account instanceof CreditCardAccount) {
            long amount = transfer.getAmount();
            ledger.get().decreaseBalance((CreditCardAccount) account, amount);
        }

        Record toAccount = transfer.getToAccount();

        if (toAccount instanceof CreditCardAccount) {
            long amount = transfer.getToAmount();
            ledger.get().increaseBalance((CreditCardAccount) toAccount, amount);
        }
    }

    /**
     * Recalculates balances for both source and destination accounts
     * after a transfer is edited. Destination amounts are negated so that
     * they are applied in the opposite direction.
     */
    public void onTransferUpdated(Transaction previous, Transaction current) {
        adjustBalance(previous.getAccount(), previous.getAmount(), current.getAccount(), current.getAmount());
        // Negating both destination amounts makes adjustBalance mirror onTransferAdded, where the
        // destination card is decreased rather than increased.
        adjustBalance(previous.getToAccount(), -previous.getToAmount(), current.getToAccount(), -current.getToAmount());
    }

    /**
     * Checks whether the card can be safely deleted.
     * Throws {@link AccrualBlockedException} if any transfers
     * still reference the card.
     */
    public void ensureNoTransfers(CreditCardAccount card) throws AccrualBlockedException {
        // The deletability check relies on a single service query. Callers that only need the
        // answer can use hasTransfers.
        if (transfers.get().hasTransactions(card)) {
            throw new AccrualBlockedException();
        }
    }

    /**
     * Returns {@code true} if the card is referenced by at least one transfer.
     */
    public boolean hasTransfers(CreditCardAccount card) {
        return transfers.get().hasTransactions(card);
    }

    /**
     * Thrown when a credit card cannot be deleted because transfers
     * are still attached to that card.
     */
    public static class AccrualBlockedException extends Exception {
    }
}
