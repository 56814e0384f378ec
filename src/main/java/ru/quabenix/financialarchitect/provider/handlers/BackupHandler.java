/*
 * Runs backup export and restore behind the provider's backup URI. query exports to the path in
 * the file_path parameter, and insert restores from it. Both report the outcome as a numeric code
 * rather than throwing: 1 on success, -2 for unreadable or malformed data, -3 for a
 * Backup.BackupException, -4 for other I/O errors and 0 for anything else. On restore it also
 * resets and re-saves the sync device state through the lazily created SyncService. notifyChanged
 * then signals every data URI, so observers reload after the restore.
 */
package ru.quabenix.financialarchitect.provider.handlers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.EOFException;
import java.io.IOException;
import java.util.zip.ZipException;

import org.json.JSONException;

import dagger.Lazy;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.provider.backup.Backup;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.sync2.SyncService;
import ru.quabenix.financialarchitect.sync.model.SyncState;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;

public class BackupHandler extends BaseHandler {

    private final Backup exporter;
    /**
     * Created on first get(), so the sync service is only built when a backup or restore actually
     * runs.
     */
    private final Lazy<SyncService> settingsProvider;
    private final Lazy<AccessControlService> backupProvider;

    public BackupHandler(AppDatabaseHelper exporter, Context context,
                         Lazy<SyncService> settingsProvider,
                         Lazy<AccessControlService> backupProvider) {
        this.settingsProvider = settingsProvider;
        this.backupProvider = backupProvider;
        this.exporter = new Backup(exporter, context, settingsProvider);
        subtype = "backup";
    }

    @Override
    protected boolean isItem(int itemCode) {
        return false;
    }

    @Override
    public void notifyChanged(ContentResolver resolver) {
        resolver.notifyChange(ProviderUris.CURRENCIES_URI, null);
        resolver.notifyChange(ProviderUris.CATEGORIES_URI, null);
        resolver.notifyChange(ProviderUris.ACCOUNTS_URI, null);
        resolver.notifyChange(ProviderUris.BUDGETS_URI, null);
        resolver.notifyChange(ProviderUris.OPERATIONS_URI, null);
        resolver.notifyChange(ProviderUris.TRANSFERS_URI, null);
        resolver.notifyChange(ProviderUris.STATISTICS_URI, null);
        resolver.notifyChange(ProviderUris.INIT_SYNC_URI, null);
    }

    @Override
    public Cursor query(Uri uri, int itemCode, String[] projection) {
        int resultCode;
        try {
            exporter.exportBackup(uri.getQueryParameter("file_path"));
            resultCode = 1;
        } catch (IOException e) {
            AppLogger.logException(e);
            resultCode = -4;
        } catch (JSONException e) {
            AppLogger.logException(e);
            resultCode = -2;
        } catch (Exception e) {
            AppLogger.logException(e);
            resultCode = 0;
        }
        MatrixCursor mc = new MatrixCursor(new String[]{"result_code"});
        mc.addRow(new Object[]{resultCode});
        return mc;
    }

    @Override
    public long insert(Uri uri, int itemCode, ContentValues values) {
        int resultCode;
        try {
            // Checked once and reused: with the permission, the sync state is cleared before the
            // restore and the last sync time is stamped after it.
            boolean canSync = backupProvider.get().hasPermission("sync-data");
            if (canSync) {
                settingsProvider.get().getSyncRequestHandler().clearSyncState();
            }
            exporter.restoreBackup(uri.getQueryParameter("file_path"));
            // Copies the current device state, so the flags below change the copy that is then
            // saved.
            SyncState deviceState = new SyncState(settingsProvider.get().getDeviceState());
            // If sync is permitted or a non-default state already exists, the restored data is
            // flagged for upload and the long-sync and in-progress flags are cleared. The save
            // blocks, so the state is stored before the result code is returned.
            if (canSync || !deviceState.equals(SyncState.DEFAULT)) {
                deviceState.setUploadNeeded(true);
                deviceState.setLongSync(false);
                deviceState.setSyncInProgress(false);
                settingsProvider.get().saveDeviceStateBlocking(deviceState);
            }
            if (canSync) {
                settingsProvider.get().getSyncRequestHandler().setLastSyncTime(System.currentTimeMillis());
            }
            resultCode = 1;
        } catch (ZipException | EOFException e) {
            AppLogger.logException(e);
            resultCode = -2;
        } catch (JSONException e) {
            AppLogger.logException(e);
            resultCode = -2;
        } catch (IOException e) {
            AppLogger.logException(e);
            resultCode = -4;
        } catch (Backup.BackupException bce) {
            AppLogger.logException(bce);
            resultCode = -3;
        } catch (Exception e) {
            AppLogger.logException(e);
            resultCode = 0;
        }
        return resultCode;
    }
}
