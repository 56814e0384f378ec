/*
 * Binds MoreFunctionsFragment to a dagger-android injector whose Factory builds it when the
 * fragment is injected.
 */
package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.settings.MoreFunctionsFragment;

public interface ListScreenSubcomponent extends dagger.android.AndroidInjector<MoreFunctionsFragment> {
    interface Factory extends dagger.android.AndroidInjector.Factory<MoreFunctionsFragment> { }
}
