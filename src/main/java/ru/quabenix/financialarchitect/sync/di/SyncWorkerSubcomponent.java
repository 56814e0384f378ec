package ru.quabenix.financialarchitect.sync.di;

import f.b.b;

import ru.quabenix.financialarchitect.sync.dialog.SyncSettingsFragment;

/**
 * This subcomponent's target type is SyncSettingsFragment, despite the worker name.
 */
public interface SyncWorkerSubcomponent extends b<SyncSettingsFragment> {

    interface SyncWorkerSubcomponentBuilder extends b.a<SyncSettingsFragment> {

    }
}
