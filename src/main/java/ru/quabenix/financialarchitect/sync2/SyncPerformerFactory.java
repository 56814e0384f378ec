/*
 * Dagger factory for SyncPerformer. Its preferences provider supplies prefs.DeviceInfo, the source
 * of this device's uid, and not the Gson model of the same name in sync.model. get() resolves both
 * providers on each call and hands them to newInstance, so every call builds a new SyncPerformer.
 */
package ru.quabenix.financialarchitect.sync2;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public final class SyncPerformerFactory implements Factory<SyncPerformer> {
    private final Provider<SyncService> syncServiceProvider;

    private final Provider<DeviceInfo> preferencesProvider;

    public SyncPerformerFactory(Provider<SyncService> syncServiceProvider,
                                Provider<DeviceInfo> preferencesProvider) {
        this.syncServiceProvider = syncServiceProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public SyncPerformer get() {
        return newInstance(syncServiceProvider.get(), preferencesProvider.get());
    }

    public static SyncPerformerFactory create(Provider<SyncService> syncServiceProvider, Provider<DeviceInfo> preferencesProvider) {
        return new SyncPerformerFactory(syncServiceProvider, preferencesProvider);
    }

    public static SyncPerformer newInstance(SyncService syncService, DeviceInfo preferences) {
        return new SyncPerformer(syncService, preferences);
    }
}
