/*
 * Dagger Android injector for SignInFragment, with a nested Builder acting as its
 * AndroidInjector.Factory.
 */
package ru.quabenix.financialarchitect.core.features.auth.di;

import ru.quabenix.financialarchitect.newcore.modules.auth.ui.SignInFragment;

public interface RegisterScreenSubcomponent extends dagger.android.AndroidInjector<SignInFragment> {

    interface Builder extends dagger.android.AndroidInjector.Factory<SignInFragment> {}

}
