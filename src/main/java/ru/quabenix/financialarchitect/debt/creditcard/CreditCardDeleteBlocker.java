package ru.quabenix.financialarchitect.debt.creditcard;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.core.error.ErrorHandler;
import ru.quabenix.financialarchitect.creditcard.data.CreditCard;
import ru.quabenix.financialarchitect.app.features.finance.debts.creditcard.validation.ExpenseValidator;
import ru.quabenix.financialarchitect.app.features.finance.debts.creditcard.validation.IncomeValidator;
import ru.quabenix.financialarchitect.app.features.finance.debts.creditcard.validation.TransferValidator;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.services.ThrowingCompletableAction;

/**
 * Confirmation dialog that deletes a credit card through the given action, titled by the card's
 * title. Deletes that are blocked show a toast naming the kind of operation.
 */
public class CreditCardDeleteBlocker extends DeleteConfirm<CreditCard> {
    private final String incomeLabel;
    private final String expenseLabel;
    private final String transferLabel;

    public CreditCardDeleteBlocker(Fragment fragment, ErrorHandler errorHandler, ThrowingCompletableAction<CreditCard> action, CreditCard item) {
        super(fragment, action, item, CreditCard::getTitle);
        // Lowercased because each label is inserted mid-sentence into the error message.
        incomeLabel = fragment.getString(R.string.incomes).toLowerCase();
        expenseLabel = fragment.getString(R.string.expenses).toLowerCase();
        transferLabel = fragment.getString(R.string.transfers).toLowerCase();
        registerErrorHandlers(errorHandler);
    }

    // Deleting fails while the card still has operations; tell the user which kind.
    private void registerErrorHandlers(ErrorHandler errorHandler) {
        // Each validator throws its own exception type, so each needs its own registration and
        // label.
        errorHandler.register(IncomeValidator.CreditCardInUseException.class, e -> {
            showCreditCardError(incomeLabel);
            return true;
        });
        errorHandler.register(ExpenseValidator.CreditCardInUseException.class, e -> {
            showCreditCardError(expenseLabel);
            return true;
        });
        errorHandler.register(TransferValidator.CreditCardInUseException.class, e -> {
            showCreditCardError(transferLabel);
            return true;
        });
    }

    /**
     * operationType fills the placeholder in the message resource.
     */
    private void showCreditCardError(String operationType) {
        Toast.makeText(fragment.getContext(),
                fragment.getString(R.string.debts__error_credit_card_has_operations, operationType),
                Toast.LENGTH_LONG)
                .show();
    }
}
