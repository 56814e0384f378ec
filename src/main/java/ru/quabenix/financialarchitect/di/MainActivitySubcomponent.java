/*
 * Binds MainActivity to a dagger-android injector whose Factory builds it when the activity is
 * injected.
 */
package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.MainActivity;

public interface MainActivitySubcomponent extends dagger.android.AndroidInjector<MainActivity> {

    interface Factory extends dagger.android.AndroidInjector.Factory<MainActivity> {
    }
}
