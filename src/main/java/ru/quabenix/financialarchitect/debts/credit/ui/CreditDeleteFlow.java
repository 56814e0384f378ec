/*
 * Specialises the generic delete confirmation for credit records. The confirmation labels the
 * record with its title, and CreditService is passed in as the delete action. While it is being
 * built, the flow registers a handler on the shared ErrorHandler. That handler turns
 * CategoryInUseException into a long toast, so the exception does not surface as a generic error.
 */
package ru.quabenix.financialarchitect.debts.credit.ui;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.core.error.ErrorHandler;
import ru.quabenix.financialarchitect.debts.credit.CreditRecord;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.services.ThrowingCompletableAction;

public class CreditDeleteFlow extends DeleteConfirm<CreditRecord> {

    public CreditDeleteFlow(Fragment fragment,
                            ErrorHandler errorHandler,
                            ThrowingCompletableAction<CreditRecord> action,
                            CreditRecord credit) {
        // CreditRecord::getTitle is the function the base class uses to name the record being
        // deleted.
        super(fragment, action, credit, CreditRecord::getTitle);
        registerErrorHandler(errorHandler);
    }

    // A credit that still has expenses cannot be deleted; tell the user instead of failing.
    private void registerErrorHandler(ErrorHandler errorHandler) {
        errorHandler.register(CreditOperations.CategoryInUseException.class, exception -> {
            // Fragment.getString needs the fragment to be attached to a context, so this handler
            // can only show its message while the fragment is still attached.
            Toast.makeText(fragment.getContext(),
                    fragment.getString(R.string.debts__error_credit_has_expenses),
                    Toast.LENGTH_LONG).show();
            return true;
        });
    }
}
