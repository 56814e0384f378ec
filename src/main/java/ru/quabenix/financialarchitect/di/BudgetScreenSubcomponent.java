/*
 * Binds HomeFragment to a dagger-android injector whose Factory builds it when the fragment is
 * injected.
 */
package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.home.HomeFragment;

public interface BudgetScreenSubcomponent extends dagger.android.AndroidInjector<HomeFragment> {
    interface Factory extends dagger.android.AndroidInjector.Factory<HomeFragment> { }
}
