/*
 * Declares a Dagger Android injector for CreditCardListFragment, with a nested factory type
 * through which Dagger builds it.
 */
package ru.quabenix.financialarchitect.app.features.debts.di;

import ru.quabenix.financialarchitect.debt.creditcard.CreditCardListFragment;

public interface Handler2 extends dagger.android.AndroidInjector<CreditCardListFragment> {

    interface Callback extends dagger.android.AndroidInjector.Factory<CreditCardListFragment> {}
}
