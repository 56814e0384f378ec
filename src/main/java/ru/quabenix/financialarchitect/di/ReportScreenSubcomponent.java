package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.transfers.TransferListFragment;

/**
 * Typed to TransferListFragment; the Factory below must use the same type.
 */
public interface ReportScreenSubcomponent extends f.b.b<TransferListFragment> {
    interface Factory extends f.b.b.a<TransferListFragment> { }
}
