package ru.quabenix.financialarchitect.repository;

import ru.quabenix.financialarchitect.account.ui.AccountListFragment;

/**
 * Binds f.b.b to AccountListFragment; Listener below uses the same type.
 */
public interface SettingRepository extends f.b.b<AccountListFragment>{
    interface Listener extends f.b.b.a<AccountListFragment>{
    }
}
