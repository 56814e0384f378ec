package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.settings.SettingsFragment;

/**
 * Typed to SettingsFragment; the Factory below must use the same type.
 */
public interface SummaryScreenSubcomponent extends f.b.b<SettingsFragment> {
    interface Factory extends f.b.b.a<SettingsFragment> { }
}
