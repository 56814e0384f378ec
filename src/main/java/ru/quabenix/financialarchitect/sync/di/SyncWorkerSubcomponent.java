/*
 * Dagger Android injector for SyncSettingsFragment, with a nested factory type that creates it.
 */
package ru.quabenix.financialarchitect.sync.di;

import dagger.android.AndroidInjector;

import ru.quabenix.financialarchitect.sync.dialog.SyncSettingsFragment;

public interface SyncWorkerSubcomponent extends AndroidInjector<SyncSettingsFragment> {

    interface SyncWorkerSubcomponentBuilder extends AndroidInjector.Factory<SyncSettingsFragment> {

    }
}
