/*
 * Dagger factory for SyncService; each get() call builds a new instance from freshly resolved
 * dependencies.
 */
package ru.quabenix.financialarchitect.sync2;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.sync.SyncApi;
import ru.quabenix.financialarchitect.sync.SyncStateDao;
import ru.quabenix.financialarchitect.services.AccessControlService;

/**
 * Context, SyncApi, SyncStateDao and SyncRequestHandler are resolved on each get(), and only the
 * feature flags stay a provider through DoubleCheck.lazy. Resolving the handler here works because the
 * handler reaches SyncService only through a provider.
 */
public final class SyncServiceFactory implements Factory<SyncService> {
    private final Provider<Context> contextProvider;

    private final Provider<SyncApi> serverApiProvider;

    private final Provider<SyncStateDao> deviceStoreProvider;

    /**
     * Wrapped by DoubleCheck.lazy in get(), so AccessControlService is first resolved when
     * SyncService checks the sync-data permission, and only once per wrapped instance after that.
     */
    private final Provider<AccessControlService> featureFlagsProvider;

    private final Provider<SyncRequestHandler> syncRequestHandlerProvider;

    public SyncServiceFactory(Provider<Context> contextProvider,
                              Provider<SyncApi> serverApiProvider,
                              Provider<SyncStateDao> deviceStoreProvider,
                              Provider<AccessControlService> featureFlagsProvider,
                              Provider<SyncRequestHandler> syncRequestHandlerProvider) {
        this.contextProvider = contextProvider;
        this.serverApiProvider = serverApiProvider;
        this.deviceStoreProvider = deviceStoreProvider;
        this.featureFlagsProvider = featureFlagsProvider;
        this.syncRequestHandlerProvider = syncRequestHandlerProvider;
    }

    @Override
    public SyncService get() {
        // One new SyncService per call: two calls give two services, each with its own subjects
        // and its own subscription to SyncStateDao.observe().
        return newInstance(contextProvider.get(), serverApiProvider.get(), deviceStoreProvider.get(), dagger.internal.DoubleCheck.lazy(featureFlagsProvider), syncRequestHandlerProvider.get());
    }

    /**
     * Keeps the providers for later get() calls, whereas newInstance skips them and builds from
     * values the caller already has.
     */
    public static SyncServiceFactory create(Provider<Context> contextProvider, Provider<SyncApi> serverApiProvider, Provider<SyncStateDao> deviceStoreProvider, Provider<AccessControlService> featureFlagsProvider, Provider<SyncRequestHandler> syncRequestHandlerProvider) {
        return new SyncServiceFactory(contextProvider, serverApiProvider, deviceStoreProvider, featureFlagsProvider, syncRequestHandlerProvider);
    }

    public static SyncService newInstance(Context context, SyncApi serverApi, SyncStateDao deviceStore, dagger.Lazy<AccessControlService> featureFlagsProvider, SyncRequestHandler syncRequestHandler) {
        return new SyncService(context, serverApi, deviceStore, featureFlagsProvider, syncRequestHandler);
    }
}
