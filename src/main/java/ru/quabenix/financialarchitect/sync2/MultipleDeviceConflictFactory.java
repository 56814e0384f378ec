/*
 * Dagger factory that builds MultipleDeviceConflict from SyncApi and SyncService providers. get()
 * resolves both providers on every call and passes them to newInstance, so each call yields a new
 * object. create only stores the providers, and newInstance builds straight from values that are
 * already resolved.
 */
package ru.quabenix.financialarchitect.sync2;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.sync.SyncApi;

public final class MultipleDeviceConflictFactory implements Factory<MultipleDeviceConflict> {
    private final Provider<SyncApi> serverApiProvider;

    private final Provider<SyncService> syncServiceProvider;

    public MultipleDeviceConflictFactory(Provider<SyncApi> serverApiProvider,
                                         Provider<SyncService> syncServiceProvider) {
        this.serverApiProvider = serverApiProvider;
        this.syncServiceProvider = syncServiceProvider;
    }

    @Override
    public MultipleDeviceConflict get() {
        return newInstance(serverApiProvider.get(), syncServiceProvider.get());
    }

    public static MultipleDeviceConflictFactory create(Provider<SyncApi> serverApiProvider, Provider<SyncService> syncServiceProvider) {
        return new MultipleDeviceConflictFactory(serverApiProvider, syncServiceProvider);
    }

    public static MultipleDeviceConflict newInstance(SyncApi serverApi, SyncService syncService) {
        return new MultipleDeviceConflict(serverApi, syncService);
    }
}
