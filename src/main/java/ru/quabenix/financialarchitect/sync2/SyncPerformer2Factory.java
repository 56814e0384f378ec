/*
 * Builds SyncPerformer2 objects for dependency injection. create stores the four providers, get()
 * asks each provider for its value, and newInstance calls the constructor, which is the only place
 * in this file where a performer is made.
 */
package ru.quabenix.financialarchitect.sync2;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.sync.SyncApi;

/**
 * Every get() builds a new SyncPerformer2 from fresh provider values, in the constructor's
 * argument order: context, server API, sync service and the database helper.
 */
public final class SyncPerformer2Factory implements Factory<SyncPerformer2> {
    /**
     * Supplies the Context the performer uses for device info and for data-change notifications.
     */
    private final Provider<Context> contextProvider;

    /**
     * Supplies the server API used for the state, fetch, update and upload calls.
     */
    private final Provider<SyncApi> serverApiProvider;

    /**
     * Supplies the sync service that holds the device and server sync state.
     */
    private final Provider<SyncService> syncServiceProvider;

    /**
     * Supplies the database helper whose writable database hosts the transactions of a sync.
     */
    private final Provider<AppDatabaseHelper> databaseProvider;

    public SyncPerformer2Factory(Provider<Context> contextProvider, Provider<SyncApi> serverApiProvider,
                                 Provider<SyncService> syncServiceProvider,
                                 Provider<AppDatabaseHelper> databaseProvider) {
        this.contextProvider = contextProvider;
        this.serverApiProvider = serverApiProvider;
        this.syncServiceProvider = syncServiceProvider;
        this.databaseProvider = databaseProvider;
    }

    /**
     * Each call yields a separate performer with its own status and cancel flag, so cancel() on
     * one performer does not stop a sync running in another.
     */
    @Override
    public SyncPerformer2 get() {
        return newInstance(contextProvider.get(), serverApiProvider.get(), syncServiceProvider.get(),
                databaseProvider.get());
    }

    public static SyncPerformer2Factory create(Provider<Context> contextProvider,
                                               Provider<SyncApi> serverApiProvider,
                                               Provider<SyncService> syncServiceProvider,
                                               Provider<AppDatabaseHelper> databaseProvider) {
        return new SyncPerformer2Factory(contextProvider, serverApiProvider, syncServiceProvider, databaseProvider);
    }

    /**
     * Lets a caller that already holds all four dependencies build a performer without providers.
     */
    public static SyncPerformer2 newInstance(Context context, SyncApi serverApi, SyncService syncService,
                                             AppDatabaseHelper database) {
        return new SyncPerformer2(context, serverApi, syncService, database);
    }
}
