/*
 * Binds StatisticsFragment to a dagger-android injector whose Factory builds it when that fragment
 * is injected.
 */
package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.statistics.StatisticsFragment;

public interface ChartScreenSubcomponent extends dagger.android.AndroidInjector<StatisticsFragment> {
    interface Factory extends dagger.android.AndroidInjector.Factory<StatisticsFragment> { }
}
