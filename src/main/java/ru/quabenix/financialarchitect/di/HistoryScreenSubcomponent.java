/*
 * Binds OperationListFragment to a dagger-android injector whose Factory builds it when the
 * fragment is injected.
 */
package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.transfers.OperationListFragment;

public interface HistoryScreenSubcomponent extends dagger.android.AndroidInjector<OperationListFragment> {
    interface Factory extends dagger.android.AndroidInjector.Factory<OperationListFragment> { }
}
