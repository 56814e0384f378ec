/*
 * Binds AuthActivity to a dagger-android injector whose Factory builds the subcomponent when that
 * activity is injected.
 */
package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.newcore.modules.auth.ui.AuthActivity;

public interface AuthActivitySubcomponent extends dagger.android.AndroidInjector<AuthActivity> {

    interface Factory extends dagger.android.AndroidInjector.Factory<AuthActivity> {
    }
}
