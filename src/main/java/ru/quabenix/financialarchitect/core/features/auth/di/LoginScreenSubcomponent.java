/*
 * Dagger Android injector for ResetPasswordFragment, with a nested Builder acting as its
 * AndroidInjector.Factory.
 */
package ru.quabenix.financialarchitect.core.features.auth.di;

import ru.quabenix.financialarchitect.newcore.modules.auth.ui.ResetPasswordFragment;

public interface LoginScreenSubcomponent extends dagger.android.AndroidInjector<ResetPasswordFragment> {

    interface Builder extends dagger.android.AndroidInjector.Factory<ResetPasswordFragment> {}

}
