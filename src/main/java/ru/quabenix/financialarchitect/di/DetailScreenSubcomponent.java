/*
 * Binds DetailScreen to a dagger-android injector whose Factory builds it when that screen is
 * injected.
 */
package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.operations.DetailScreen;

public interface DetailScreenSubcomponent extends dagger.android.AndroidInjector<DetailScreen> {
    interface Factory extends dagger.android.AndroidInjector.Factory<DetailScreen> { }
}
