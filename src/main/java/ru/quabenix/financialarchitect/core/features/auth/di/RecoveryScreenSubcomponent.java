package ru.quabenix.financialarchitect.core.features.auth.di;

import ru.quabenix.financialarchitect.newcore.modules.auth.ui.SignUpFragment;

/**
 * This is typed on SignUpFragment; its Builder uses the same type, so both change together.
 */
public interface RecoveryScreenSubcomponent extends f.b.b<SignUpFragment> {

    interface Builder extends f.b.b.a<SignUpFragment> {}

}
