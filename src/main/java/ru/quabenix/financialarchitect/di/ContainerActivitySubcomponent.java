package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.ContainerActivity;

/**
 * Typed to ContainerActivity; the Factory below must use the same type.
 */
public interface ContainerActivitySubcomponent extends f.b.b<ContainerActivity> {

    interface Factory extends f.b.b.a<ContainerActivity> {
    }
}
