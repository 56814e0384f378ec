/*
 * Confirms and runs deletion of a credit card account, passing the card title to DeleteConfirm as
 * the displayed name. At construction it reads three localized operation words, lowercases them,
 * and registers a handler on the supplied ErrorHandler for each of three blocked-operation
 * exception types. Each handler shows a long toast naming one of those words and returns true.
 */
package ru.quabenix.financialarchitect.debt.creditcard;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.core.error.ErrorHandler;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardAccount;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.services.ThrowingCompletableAction;

public class CreditCardDeleteBlocker extends DeleteConfirm<CreditCardAccount> {
    private final String incomeLabel;
    private final String expenseLabel;
    private final String transferLabel;

    public CreditCardDeleteBlocker(Fragment fragment, ErrorHandler errorHandler, ThrowingCompletableAction<CreditCardAccount> action, CreditCardAccount item) {
        super(fragment, action, item, CreditCardAccount::getTitle);
        // The labels are resolved once, while the fragment is at hand. They are lowercased before
        // being used as the argument of the has-operations message.
        incomeLabel = fragment.getString(R.string.incomes).toLowerCase();
        expenseLabel = fragment.getString(R.string.expenses).toLowerCase();
        transferLabel = fragment.getString(R.string.transfers).toLowerCase();
        registerErrorHandlers(errorHandler);
    }

    // Deleting fails while the card still has operations; tell the user which kind.
    private void registerErrorHandlers(ErrorHandler errorHandler) {
        // The three mappings are fixed pairs: LedgerBlockedException shows the incomes word,
        // BlockedTransferException the expenses word, and AccrualBlockedException the transfers
        // word.
        errorHandler.register(PositionUpdater.LedgerBlockedException.class, e -> {
            showCreditCardError(incomeLabel);
            return true;
        });
        errorHandler.register(TransferProcessor.BlockedTransferException.class, e -> {
            showCreditCardError(expenseLabel);
            return true;
        });
        errorHandler.register(AccrualUpdater.AccrualBlockedException.class, e -> {
            showCreditCardError(transferLabel);
            return true;
        });
    }

    /**
     * Formats the has-operations string resource with the given word as its only argument and
     * shows it as a long toast in the fragment's context.
     */
    private void showCreditCardError(String operationType) {
        Toast.makeText(fragment.getContext(),
                fragment.getString(R.string.debts__error_credit_card_has_operations, operationType),
                Toast.LENGTH_LONG)
                .show();
    }
}
