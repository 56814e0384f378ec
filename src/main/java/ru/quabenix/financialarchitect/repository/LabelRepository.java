package ru.quabenix.financialarchitect.repository;

import ru.quabenix.financialarchitect.transaction.ui.expense.ExpenseEditFragment;

/**
 * Binds f.b.b to ExpenseEditFragment; Listener below uses the same type.
 */
public interface LabelRepository extends f.b.b<ExpenseEditFragment>{
    interface Listener extends f.b.b.a<ExpenseEditFragment>{
    }
}
