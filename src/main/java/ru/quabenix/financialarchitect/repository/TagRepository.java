package ru.quabenix.financialarchitect.repository;

import ru.quabenix.financialarchitect.core.domain.finance.operation.transaction.income.IncomeEditFragment;

/**
 * Binds AndroidInjector to IncomeEditFragment; Listener below uses the same type.
 */
public interface TagRepository extends dagger.android.AndroidInjector<IncomeEditFragment>{
    interface Listener extends dagger.android.AndroidInjector.Factory<IncomeEditFragment>{
    }
}
