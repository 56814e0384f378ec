package ru.quabenix.financialarchitect.repository;

import ru.quabenix.financialarchitect.account.ui.AccountListFragment;

/**
 * Binds AndroidInjector to AccountListFragment; Listener below uses the same type.
 */
public interface SettingRepository extends dagger.android.AndroidInjector<AccountListFragment>{
    interface Listener extends dagger.android.AndroidInjector.Factory<AccountListFragment>{
    }
}
