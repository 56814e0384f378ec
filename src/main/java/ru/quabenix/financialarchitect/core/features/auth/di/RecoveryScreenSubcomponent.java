/*
 * Dagger Android injector for SignUpFragment, with a nested Builder acting as its
 * AndroidInjector.Factory.
 */
package ru.quabenix.financialarchitect.core.features.auth.di;

import ru.quabenix.financialarchitect.newcore.modules.auth.ui.SignUpFragment;

public interface RecoveryScreenSubcomponent extends dagger.android.AndroidInjector<SignUpFragment> {

    interface Builder extends dagger.android.AndroidInjector.Factory<SignUpFragment> {}

}
