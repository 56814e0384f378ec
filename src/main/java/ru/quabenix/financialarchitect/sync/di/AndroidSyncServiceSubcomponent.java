/*
 * Dagger Android injector for AndroidSyncService, with a nested factory type that creates it.
 */
package ru.quabenix.financialarchitect.sync.di;

import dagger.android.AndroidInjector;

import ru.quabenix.financialarchitect.newcore.modules.sync.system.AndroidSyncService;

public interface AndroidSyncServiceSubcomponent extends AndroidInjector<AndroidSyncService> {

    interface AndroidSyncServiceSubcomponentBuilder extends AndroidInjector.Factory<AndroidSyncService> {
    }
}
