package ru.quabenix.financialarchitect.sync2;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.prefs.DevicePreferences;

/**
 * Both dependencies are resolved on each get(), and every call builds a new SyncPerformer.
 */
public final class SyncPerformerFactory implements d_2<SyncPerformer> {
    private final a<SyncService> syncServiceProvider;

    private final a<DevicePreferences> preferencesProvider;

    public SyncPerformerFactory(a<SyncService> syncServiceProvider,
                                a<DevicePreferences> preferencesProvider) {
        this.syncServiceProvider = syncServiceProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public SyncPerformer get() {
        return newInstance(syncServiceProvider.get(), preferencesProvider.get());
    }

    public static SyncPerformerFactory create(a<SyncService> syncServiceProvider, a<DevicePreferences> preferencesProvider) {
        return new SyncPerformerFactory(syncServiceProvider, preferencesProvider);
    }

    public static SyncPerformer newInstance(SyncService syncService, DevicePreferences preferences) {
        return new SyncPerformer(syncService, preferences);
    }
}
