/*
 * Declares a Dagger Android injector for CreditEditFragment, with a nested factory type through
 * which Dagger builds it.
 */
package ru.quabenix.financialarchitect.app.features.debts.di;

import ru.quabenix.financialarchitect.debts.credit.ui.CreditEditFragment;

public interface Reader extends dagger.android.AndroidInjector<CreditEditFragment> {
    interface Callback extends dagger.android.AndroidInjector.Factory<CreditEditFragment> {}
}
