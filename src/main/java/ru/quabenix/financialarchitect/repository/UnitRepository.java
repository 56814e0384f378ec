package ru.quabenix.financialarchitect.repository;

import ru.quabenix.financialarchitect.account.ui.AccountEditFragment;

/**
 * Binds f.b.b to AccountEditFragment; Listener below uses the same type.
 */
public interface UnitRepository extends f.b.b<AccountEditFragment>{
    interface Listener extends f.b.b.a<AccountEditFragment>{
    }
}
