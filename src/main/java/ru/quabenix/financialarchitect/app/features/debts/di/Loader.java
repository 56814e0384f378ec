/*
 * Declares a Dagger Android injector for CreditCardEditFragment, with a nested factory type
 * through which Dagger builds it.
 */
package ru.quabenix.financialarchitect.app.features.debts.di;

import ru.quabenix.financialarchitect.debt.creditcard.CreditCardEditFragment;

public interface Loader extends dagger.android.AndroidInjector<CreditCardEditFragment> {
    interface Callback extends dagger.android.AndroidInjector.Factory<CreditCardEditFragment> {}
}
