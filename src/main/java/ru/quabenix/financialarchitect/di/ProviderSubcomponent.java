/*
 * Binds Provider to a dagger-android injector whose Factory builds it when that object is
 * injected.
 */
package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.provider.Provider;

public interface ProviderSubcomponent extends dagger.android.AndroidInjector<Provider> {
    interface Factory extends dagger.android.AndroidInjector.Factory<Provider> { }
}
