/*
 * Confirms deleting an account, passing the repository and the title getter to DeleteConfirm. The
 * constructor resolves lowercased labels for incomes, expenses and transfers and registers three
 * handlers on the given ErrorHandler. Each handler, for an income event, expense event or channel
 * exception, shows a long toast naming that kind of record and the account title, then returns
 * true.
 */
package ru.quabenix.financialarchitect.account.ui;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.core.error.ErrorHandler;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountRecord;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.services.ThrowingCompletableAction;

public class AccountMoveWarning extends DeleteConfirm<AccountRecord> {

    private final String incomeLabel;
    private final String expenseLabel;
    private final String transferLabel;

    AccountMoveWarning(Fragment fragment,
                       ErrorHandler errorHandler, ThrowingCompletableAction<AccountRecord> repository, AccountRecord item) {
        super(fragment, repository, item, AccountRecord::getTitle);
        // Labels are resolved once, while the fragment is at hand, and lowercased with the default
        // locale to fit inside the message.
        incomeLabel = fragment.getString(R.string.incomes).toLowerCase();
        expenseLabel = fragment.getString(R.string.expenses).toLowerCase();
        transferLabel = fragment.getString(R.string.transfers).toLowerCase();
        registerListeners(errorHandler);
    }

    // Tells the user which records have to be moved off the account when deletion fails.
    private void registerListeners(ErrorHandler errorHandler) {
        // Handlers go onto the errorHandler passed in, which both fragments supply from their own
        // field, and are added again each time a warning is built.
        errorHandler.register(IncomeEvents.IncomeEvent.class, e -> {
            showMoveAllToast(incomeLabel);
            return true;
                }
        );
        errorHandler.register(ExpenseEvents.ExpenseEvent.class, e -> {
                    showMoveAllToast(expenseLabel);
                    return true;
                }
        );
        errorHandler.register(ChannelMessages.ChannelException.class, e -> {
            showMoveAllToast(transferLabel);
                    return true;
                }
        );
    }

    private void showMoveAllToast(String transactionLabel) {
        // The message is built from the moveAllFromAccount string with the label and the account
        // title as its two arguments.
        Toast.makeText(fragment.getContext(),
                fragment.getString(R.string.moveAllFromAccount, transactionLabel, item.getTitle()),
                Toast.LENGTH_LONG
        ).show();
    }
}
