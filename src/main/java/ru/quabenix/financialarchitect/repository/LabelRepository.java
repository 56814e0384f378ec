package ru.quabenix.financialarchitect.repository;

import ru.quabenix.financialarchitect.transaction.ui.expense.ExpenseEditFragment;

/**
 * Binds AndroidInjector to ExpenseEditFragment; Listener below uses the same type.
 */
public interface LabelRepository extends dagger.android.AndroidInjector<ExpenseEditFragment>{
    interface Listener extends dagger.android.AndroidInjector.Factory<ExpenseEditFragment>{
    }
}
