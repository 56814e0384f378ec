package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.settings.MoreFunctionsFragment;

/**
 * Typed to MoreFunctionsFragment; the Factory below must use the same type.
 */
public interface ListScreenSubcomponent extends f.b.b<MoreFunctionsFragment> {
    interface Factory extends f.b.b.a<MoreFunctionsFragment> { }
}
