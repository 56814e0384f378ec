package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.ui.settings.SettingsFragment;

/**
 * Typed to SettingsFragment; the Factory below must use the same type.
 */
public interface SummaryScreenSubcomponent extends dagger.android.AndroidInjector<SettingsFragment> {
    interface Factory extends dagger.android.AndroidInjector.Factory<SettingsFragment> { }
}
