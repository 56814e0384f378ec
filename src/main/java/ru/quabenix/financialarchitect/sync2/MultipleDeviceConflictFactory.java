package ru.quabenix.financialarchitect.sync2;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.sync.SyncApi;

/**
 * Both dependencies are resolved on each get(), and every call builds a new
 * MultipleDeviceConflict.
 */
public final class MultipleDeviceConflictFactory implements d_2<MultipleDeviceConflict> {
    private final a<SyncApi> serverApiProvider;

    private final a<SyncService> syncServiceProvider;

    public MultipleDeviceConflictFactory(a<SyncApi> serverApiProvider,
                                         a<SyncService> syncServiceProvider) {
        this.serverApiProvider = serverApiProvider;
        this.syncServiceProvider = syncServiceProvider;
    }

    @Override
    public MultipleDeviceConflict get() {
        return newInstance(serverApiProvider.get(), syncServiceProvider.get());
    }

    public static MultipleDeviceConflictFactory create(a<SyncApi> serverApiProvider, a<SyncService> syncServiceProvider) {
        return new MultipleDeviceConflictFactory(serverApiProvider, syncServiceProvider);
    }

    public static MultipleDeviceConflict newInstance(SyncApi serverApi, SyncService syncService) {
        return new MultipleDeviceConflict(serverApi, syncService);
    }
}
