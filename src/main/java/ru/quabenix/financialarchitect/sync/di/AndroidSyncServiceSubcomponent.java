package ru.quabenix.financialarchitect.sync.di;

import f.b.b;

import ru.quabenix.financialarchitect.newcore.modules.sync.system.AndroidSyncService;

/**
 * Subcomponent whose target type is AndroidSyncService; its builder uses the same type.
 */
public interface AndroidSyncServiceSubcomponent extends b<AndroidSyncService> {

    interface AndroidSyncServiceSubcomponentBuilder extends b.a<AndroidSyncService> {
    }
}
