package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.transfers.OperationListFragment;

/**
 * Typed to OperationListFragment; the Factory below must use the same type.
 */
public interface HistoryScreenSubcomponent extends f.b.b<OperationListFragment> {
    interface Factory extends f.b.b.a<OperationListFragment> { }
}
