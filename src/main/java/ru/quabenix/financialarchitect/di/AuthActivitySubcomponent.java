package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.newcore.modules.auth.ui.AuthActivity;

/**
 * Typed to AuthActivity; the nested Factory must use the same type argument.
 */
public interface AuthActivitySubcomponent extends f.b.b<AuthActivity> {

    interface Factory extends f.b.b.a<AuthActivity> {
    }
}
