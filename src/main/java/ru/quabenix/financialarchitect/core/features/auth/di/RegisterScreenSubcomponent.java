package ru.quabenix.financialarchitect.core.features.auth.di;

import ru.quabenix.financialarchitect.newcore.modules.auth.ui.SignInFragment;

/**
 * This is typed on SignInFragment; its Builder uses the same type, so both change together.
 */
public interface RegisterScreenSubcomponent extends f.b.b<SignInFragment> {

    interface Builder extends f.b.b.a<SignInFragment> {}

}
