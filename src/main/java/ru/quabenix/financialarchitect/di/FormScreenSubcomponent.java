/*
 * Binds OperationChartsFragment to a dagger-android injector whose Factory builds it when the
 * fragment is injected.
 */
package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.operations.OperationChartsFragment;

public interface FormScreenSubcomponent extends dagger.android.AndroidInjector<OperationChartsFragment> {
    interface Factory extends dagger.android.AndroidInjector.Factory<OperationChartsFragment> { }
}
