package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.operations.OperationChartsFragment;

/**
 * Typed to OperationChartsFragment; the Factory below must use the same type.
 */
public interface FormScreenSubcomponent extends f.b.b<OperationChartsFragment> {
    interface Factory extends f.b.b.a<OperationChartsFragment> { }
}
