package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.home.HomeFragment;

/**
 * Typed to HomeFragment; the Factory below must use the same type.
 */
public interface BudgetScreenSubcomponent extends f.b.b<HomeFragment> {
    interface Factory extends f.b.b.a<HomeFragment> { }
}
