package ru.quabenix.financialarchitect.adjustment;

import dagger.Lazy;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.service.expense.Expense;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardAccount;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.category.Category;

/**
 * Handles balance adjustments triggered by expense changes.
 * <p>
 * Tracks two independent ledgers:
 * <ul>
 *   <li><b>Account ledger</b> &mdash; adjusts the balance of the credit card
 *       the expense is paid from.</li>
 *   <li><b>Category ledger</b> &mdash; adjusts the balance of the credit card
 *       linked to the expense's category.</li>
 * </ul>
 */
public class TransferProcessor {

    /**
     * Both dependencies are Lazy, so the repository and the expense service are resolved on the
     * first get() call, not when the processor is built. Each handler calls get() where it needs
     * the dependency.
     */
    private final Lazy<CreditCardService> ledger;
    private final Lazy<ExpenseService> balances;

    public TransferProcessor(
            Lazy<CreditCardService> ledgerProvider,
            Lazy<ExpenseService> balancesProvider
    ) {
        ledger = ledgerProvider;
        balances = balancesProvider;
    }

    /**
     * Adjusts the credit card balance when the payment account or amount changes.
     * <p>
     * If the account changed, the old card's balance is decreased by the old amount
     * and the new card's balance is increased by the new amount. If the account
     * stays the same, only the difference in amounts is applied.
     */
    private void adjustCreditCardBalance(Expense previous, Expense current) {
        Record previousAccount = previous.getAccount();
        Record currentAccount = current.getAccount();

        boolean wasCreditCard = previousAccount instanceof CreditCardAccount;
        boolean isCreditCard = currentAccount instanceof CreditCardAccount;

        // If neither side is a credit card, this ledger is untouched. Each cast below runs only
        // when its matching flag is true.
        if (!wasCreditCard && !isCreditCard) {
            return;
        }

        long previousAmount = previous.getAmount();
        long amount = current.getAmount();

        // Accounts are compared by id, not by reference, so two different objects for the same
        // account count as unchanged.
        if (previousAccount.getId() != currentAccount.getId()) {
            // On an account switch, the old card has the full previous amount taken off. The new
            // card is charged the full current amount. A switch from a card to a non-card account
            // stops after that reversal.
            if (wasCreditCard) {
                ledger.get().decreaseBalance((CreditCardAccount) previousAccount, previousAmount);
            }
            if (!isCreditCard) {
                return;
            }
        } else if (previousAmount != amount) {
            // With the same account and a new amount, only the difference is applied. For example,
            // 500 to 800 gives increaseBalance(300), and 800 to 500 gives increaseBalance(-300).
            amount -= previousAmount;
        } else {
            // The account and the amount are both unchanged, so there is nothing to apply.
            return;
        }

        ledger.get().increaseBalance((CreditCardAccount) currentAccount, amount);
    }

    /**
     * Adjusts the balance of the credit card linked to the category when the
     * category or amount changes.
     * <p>
     * When the category changes, the old card's balance is increased by the old amount
     * and the new card's balance is decreased by the new amount.
     * When the category stays but the amount changes, only the difference is applied.
     */
    private void adjustCategoryBalance(Expense previous, Expense current) {
        Category previousCategory = previous.getCategory();
        long previousAmount = previous.getAmount();

        Category category = current.getCategory();
        long amount = current.getAmount();

        // Both lookups run before the early exit because the exit depends on whether either
        // category has a linked card. Either result may be null.
        CreditCardAccount previousCard = ledger.get().findByCreditCardCategory(previousCategory);
        CreditCardAccount card = ledger.get().findByCreditCardCategory(category);

        if (previousCard == null && card == null) {
            return;
        }

        // This mirrors the account ledger with the signs swapped. The old linked card gets the
        // previous amount back through increaseBalance, and the new one is decreased by the
        // current amount.
        if (previousCategory.getId() != category.getId()) {
            if (previousCard != null) {
                ledger.get().increaseBalance(previousCard, previousAmount);
            }
            if (card == null) {
                return;
            }
        } else if (previousAmount != amount) {
            // For example, 500 to 800 in the same category gives decreaseBalance(card, 300).
            amount -= previousAmount;
        } else {
            return;
        }

        ledger.get().decreaseBalance(card, amount);
    }

    /**
     * Applies balance changes when a new expense is recorded.
     * Increases the balance of the paying credit card and decreases the balance
     * of the card linked to the category.
     */
    public void onExpenseAdded(Expense expense) {
        // Adding raises the paying card and lowers the linked card by the same amount.
        // onExpenseRemoved applies the exact opposite calls, so an add followed by a remove
        // restores both balances.
        Record account = expense.getAccount();
        long amount = expense.getAmount();

        if (account instanceof CreditCardAccount) {
            ledger.get().increaseBalance((CreditCardAccount) account, amount);
        }

        Category category = expense.getCategory();
        // The category is used only to find a linked card. A category with no card leaves the
        // category ledger unchanged.
        CreditCardAccount linked = ledger.get().findByCreditCardCategory(category);

        if (linked != null) {
            ledger.get().decreaseBalance(linked, amount);
        }
    }

    /**
     * Reverses balance changes when an expense is deleted.
     * Decreases the balance of the paying credit card and increases the balance
     * of the card linked to the category.
     */
    public void onExpenseRemoved(Expense expense) {
        Record account = expense.getAccount();
        long amount = expense.getAmount();

        if (account instanceof CreditCardAccount) {
            ledger.get().decreaseBalance((CreditCardAccount) account, amount);
        }

        Category category = expense.getCategory();
        CreditCardAccount linked = ledger.get().findByCreditCardCategory(category);

        if (linked != null) {
            ledger.get().increaseBalance(linked, amount);
        }
    }

    /**
     * Adjusts all affected balances when an expense is edited.
     * Delegates to {@link #adjustCreditCardBalance} for the account ledger
     * and {@link #adjustCategoryBalance} for the category ledger.
     */
    public void onExpenseUpdated(Expense previous, Expense current) {
        // The two ledgers are adjusted independently. An edit that changes only the category
        // leaves the account ledger alone, and an edit that changes only the account leaves the
        // category ledger alone.
        adjustCreditCardBalance(previous, current);
        adjustCategoryBalance(previous, current);
    }

    /**
     * Checks whether the card can be safely removed.
     * Throws {@link BlockedTransferException} if any expenses still reference
     * the card's category, its commission category, or the card itself.
     */
    public void ensureDeletable(CreditCardAccount card) throws BlockedTransferException {
        // All three checks throw the same exception type, so a caller cannot tell which reference
        // blocked deletion. The first match stops the remaining queries.
        if (balances.get().hasExpensesForCategory(card.getCreditCardCategory())) {
            throw new BlockedTransferException();
        }

        if (balances.get().hasExpensesForCategory(card.getCreditCardCommissionCategory())) {
            throw new BlockedTransferException();
        }

        if (balances.get().hasExpensesForAccount(card)) {
            throw new BlockedTransferException();
        }
    }

    /**
     * Returns {@code true} if the card is referenced by at least one expense.
     */
    public boolean hasExpenses(CreditCardAccount card) {
        // Only the account reference is checked here, not the card's two categories as in
        // ensureDeletable.
        return balances.get().hasExpensesForAccount(card);
    }

    /**
     * Thrown when a credit card cannot be deleted because expenses
     * are still attached to it, its category, or its commission category.
     */
    public static class BlockedTransferException extends Exception {
    }
}
