package ru.quabenix.financialarchitect.sync2;

import android.content.Context;

import f.c.c_2;
import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.sync.SyncApi;
import ru.quabenix.financialarchitect.sync.SyncStateDao;
import ru.quabenix.financialarchitect.services.AccessControlService;

/**
 * Context, SyncApi, SyncStateDao and SyncRequestHandler are resolved on each get(), and only the
 * feature flags stay a provider through c_2.a. Resolving the handler here works because the
 * handler reaches SyncService only through a provider.
 */
public final class SyncServiceFactory implements d_2<SyncService> {
    private final a<Context> contextProvider;

    private final a<SyncApi> serverApiProvider;

    private final a<SyncStateDao> deviceStoreProvider;

    private final a<AccessControlService> featureFlagsProvider;

    private final a<SyncRequestHandler> syncRequestHandlerProvider;

    public SyncServiceFactory(a<Context> contextProvider,
                              a<SyncApi> serverApiProvider,
                              a<SyncStateDao> deviceStoreProvider,
                              a<AccessControlService> featureFlagsProvider,
                              a<SyncRequestHandler> syncRequestHandlerProvider) {
        this.contextProvider = contextProvider;
        this.serverApiProvider = serverApiProvider;
        this.deviceStoreProvider = deviceStoreProvider;
        this.featureFlagsProvider = featureFlagsProvider;
        this.syncRequestHandlerProvider = syncRequestHandlerProvider;
    }

    @Override
    public SyncService get() {
        return newInstance(contextProvider.get(), serverApiProvider.get(), deviceStoreProvider.get(), c_2.a(featureFlagsProvider), syncRequestHandlerProvider.get());
    }

    public static SyncServiceFactory create(a<Context> contextProvider, a<SyncApi> serverApiProvider, a<SyncStateDao> deviceStoreProvider, a<AccessControlService> featureFlagsProvider, a<SyncRequestHandler> syncRequestHandlerProvider) {
        return new SyncServiceFactory(contextProvider, serverApiProvider, deviceStoreProvider, featureFlagsProvider, syncRequestHandlerProvider);
    }

    public static SyncService newInstance(Context context, SyncApi serverApi, SyncStateDao deviceStore, f.a<AccessControlService> featureFlagsProvider, SyncRequestHandler syncRequestHandler) {
        return new SyncService(context, serverApi, deviceStore, featureFlagsProvider, syncRequestHandler);
    }
}
