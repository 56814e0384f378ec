package ru.quabenix.financialarchitect.repository;

import ru.quabenix.financialarchitect.account.ui.AccountEditFragment;

/**
 * Binds AndroidInjector to AccountEditFragment; Listener below uses the same type.
 */
public interface UnitRepository extends dagger.android.AndroidInjector<AccountEditFragment>{
    interface Listener extends dagger.android.AndroidInjector.Factory<AccountEditFragment>{
    }
}
