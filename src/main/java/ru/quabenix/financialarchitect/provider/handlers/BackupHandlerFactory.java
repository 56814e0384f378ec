/*
 * Dagger factory that builds a BackupHandler from four providers. get() passes the database helper
 * and context directly. It wraps the SyncService and AccessControlService providers with
 * DoubleCheck.lazy, which resolves each at most once, on first use, and then caches it. The static
 * create and newInstance methods let generated component code build the factory and the handler
 * without calling the constructors directly.
 */
package ru.quabenix.financialarchitect.provider.handlers;

import android.content.Context;

import javax.inject.Provider;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.sync2.SyncService;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;

public final class BackupHandlerFactory implements Factory<BackupHandler> {
    private final Provider<AppDatabaseHelper> exporterProvider;

    private final Provider<Context> contextProvider;

    private final Provider<SyncService> settingsProvider;

    private final Provider<AccessControlService> backupProvider;

    public BackupHandlerFactory(
            Provider<AppDatabaseHelper> exporterProvider,
            Provider<Context> contextProvider,
            Provider<SyncService> settingsProvider,
            Provider<AccessControlService> backupProvider) {
        this.exporterProvider = exporterProvider;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.backupProvider = backupProvider;
    }

    public static BackupHandlerFactory create(Provider<AppDatabaseHelper> exporterProvider,
                                              Provider<Context> contextProvider,
                                              Provider<SyncService> settingsProvider,
                                              Provider<AccessControlService> backupProvider) {
        return new BackupHandlerFactory(exporterProvider, contextProvider, settingsProvider, backupProvider);
    }

    public static BackupHandler newInstance(AppDatabaseHelper exporter, Context context,
                                            Lazy<SyncService> settingsProvider,
                                            Lazy<AccessControlService> backupProvider) {
        return new BackupHandler(exporter, context, settingsProvider, backupProvider);
    }

    @Override
    public BackupHandler get() {
        // A fresh BackupHandler is returned on each call. Only the two Lazy wrappers defer work:
        // the helper and context are resolved immediately.
        return newInstance(exporterProvider.get(), contextProvider.get(),
                DoubleCheck.lazy(settingsProvider), DoubleCheck.lazy(backupProvider));
    }
}
