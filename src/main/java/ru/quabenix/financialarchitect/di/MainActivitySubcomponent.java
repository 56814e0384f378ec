package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.MainActivity;

/**
 * Typed to MainActivity; the Factory below must use the same type.
 */
public interface MainActivitySubcomponent extends f.b.b<MainActivity> {

    interface Factory extends f.b.b.a<MainActivity> {
    }
}
