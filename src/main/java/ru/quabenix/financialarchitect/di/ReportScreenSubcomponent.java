/*
 * Binds TransferListFragment to a dagger-android injector whose Factory builds it when the
 * fragment is injected.
 */
package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.transfers.TransferListFragment;

public interface ReportScreenSubcomponent extends dagger.android.AndroidInjector<TransferListFragment> {
    interface Factory extends dagger.android.AndroidInjector.Factory<TransferListFragment> { }
}
