package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.statistics.StatisticsFragment;

/**
 * Typed to StatisticsFragment; the Factory below must use the same type.
 */
public interface ChartScreenSubcomponent extends f.b.b<StatisticsFragment> {
    interface Factory extends f.b.b.a<StatisticsFragment> { }
}
