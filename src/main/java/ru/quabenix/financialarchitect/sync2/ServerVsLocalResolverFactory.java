/*
 * Builds ServerVsLocalResolver objects for dependency injection. get() asks both providers for
 * their values and passes them to newInstance, which calls the constructor directly.
 */
package ru.quabenix.financialarchitect.sync2;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.sync.SyncApi;

/**
 * Both dependencies are resolved on each get(), and every call builds a new
 * ServerVsLocalResolver, the same way as for MultipleDeviceConflict.
 */
public final class ServerVsLocalResolverFactory implements Factory<ServerVsLocalResolver> {
    /**
     * Held as a provider, so the value is looked up only when get() runs.
     */
    private final Provider<SyncApi> serverApiProvider;

    private final Provider<SyncService> syncServiceProvider;

    public ServerVsLocalResolverFactory(Provider<SyncApi> serverApiProvider,
                                        Provider<SyncService> syncServiceProvider) {
        this.serverApiProvider = serverApiProvider;
        this.syncServiceProvider = syncServiceProvider;
    }

    @Override
    public ServerVsLocalResolver get() {
        return newInstance(serverApiProvider.get(), syncServiceProvider.get());
    }

    /**
     * Only wraps the two providers; nothing is fetched until get() is called.
     */
    public static ServerVsLocalResolverFactory create(Provider<SyncApi> serverApiProvider, Provider<SyncService> syncServiceProvider) {
        return new ServerVsLocalResolverFactory(serverApiProvider, syncServiceProvider);
    }

    /**
     * Lets a caller that already holds both dependencies build a resolver without providers.
     */
    public static ServerVsLocalResolver newInstance(SyncApi serverApi, SyncService syncService) {
        return new ServerVsLocalResolver(serverApi, syncService);
    }
}
