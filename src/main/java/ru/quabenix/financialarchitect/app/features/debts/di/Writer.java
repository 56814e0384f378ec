/*
 * Declares a Dagger Android injector for CreditListFragment, with a nested factory type through
 * which Dagger builds it.
 */
package ru.quabenix.financialarchitect.app.features.debts.di;

import ru.quabenix.financialarchitect.debts.credit.ui.CreditListFragment;

public interface Writer extends dagger.android.AndroidInjector<CreditListFragment> {

    interface Callback extends dagger.android.AndroidInjector.Factory<CreditListFragment> {}
}
