package ru.quabenix.financialarchitect.sync2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.database.QueryBuilder;
import ru.quabenix.financialarchitect.migrations.MigrationFactory;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.provider.query.SyncDataModel;
import ru.quabenix.financialarchitect.service.network.ApiCall;
import ru.quabenix.financialarchitect.sync.SyncApi;
import ru.quabenix.financialarchitect.sync.model.ServerState;
import ru.quabenix.financialarchitect.sync.model.SyncState;
import ru.quabenix.financialarchitect.util2.BlockingHelper;
import ru.quabenix.financialarchitect.common.AppLogger;

/**
 * The sync engine run by the SyncAdapter. One trySync exchanges the device's data with the
 * server's current data block:
 * - the device must upload its whole data (upload needed, or the server holds none yet and this is
 *   the only or the main device): ids are taken from the server's pool and everything is PUT as a
 *   new data block;
 * - the device is synced with the server's block: the other devices' changes since the last sync
 *   are applied, then the local changes since the last sync are POSTed;
 * - otherwise the user has to choose first (MultipleDeviceConflict, ServerVsLocalResolver) or
 *   wait for the main device (SyncPerformer), and the sync is skipped.
 * Without "sync-data" SyncService answers no server state, and the sync is skipped.
 */
public class SyncPerformer2 {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_SKIPPED = 2;

    private final Context context;
    private final SyncApi serverApi;
    private final SyncService syncService;
    private final AppDatabaseHelper database;

    private volatile int status = STATUS_SKIPPED;
    private volatile boolean canceled;
    private volatile Call<?> currentCall;

    public SyncPerformer2(Context context, SyncApi serverApi, SyncService syncService, AppDatabaseHelper database) {
        this.context = context;
        this.serverApi = serverApi;
        this.syncService = syncService;
        this.database = database;

        Log.d("SyncPerformer2-log", "created");
    }

    public int getStatus() {
        return status;
    }

    public void cancel() {
        canceled = true;
        Call<?> call = currentCall;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * A request made before the last sync started is already served, so it is skipped.
     */
    public synchronized void trySync(long requestTime) {
        canceled = false;
        status = STATUS_SKIPPED;
        SyncRequestHandler requestHandler = syncService.getSyncRequestHandler();
        if (requestTime < requestHandler.getLastSyncTime()) {
            Log.d("SyncPerformer2-log", "request served already");
            return;
        }
        try {
            // "no permission" may be stored from before the subscription loaded: the state is loaded again
            if (syncService.getServerState().getValue() == null
                    && BlockingHelper.firstWithRetry(syncService.refreshServerStateFlow(true), 1, 30000).getValue() == null) {
                Log.d("SyncPerformer2-log", "no sync permission");
                return;
            }
            // the cached state may be old: the decision is taken on a fresh one
            ServerState serverState = ApiCall.fromObservable(serverApi.getState()).execute();
            SyncState deviceState = new SyncState(syncService.getDeviceState());
            deviceState.setSyncInProgress(true);
            syncService.saveDeviceStateBlocking(deviceState);
            try {
                status = perform(serverState, deviceState, requestHandler);
            } finally {
                // a new object: the state stream drops a value equal to the one saved last, itself changed here
                deviceState = new SyncState(deviceState);
                deviceState.setSyncInProgress(false);
                deviceState.setLongSync(false);
                syncService.saveDeviceStateBlocking(deviceState);
                syncService.loadServerState();
            }
        } catch (Exception e) {
            Log.d("SyncPerformer2-log", "sync failed: " + e);
            AppLogger.logException(e);
            status = STATUS_ERROR;
        }
    }

    private int perform(ServerState server, SyncState device, SyncRequestHandler requestHandler) throws Exception {
        boolean serverHasData = server.getSyncTime() != null;
        if (!device.isUploadNeeded() && serverHasData && server.getDataBlockId().equals(device.getDataBlockId())) {
            exchangeChanges(device, requestHandler);
            return STATUS_SUCCESS;
        }
        if (!device.isUploadNeeded() && serverHasData) {
            Log.d("SyncPerformer2-log", "server or local data must be chosen");
            return STATUS_SKIPPED;
        }
        if (!device.isUploadNeeded() && server.getDeviceCount() > 1
                && !DeviceInfo.getInstance(context).getUid().equals(server.getMainDeviceUid())) {
            Log.d("SyncPerformer2-log", "main device must be chosen or synced first");
            return STATUS_SKIPPED;
        }
        uploadAll(device, requestHandler);
        return STATUS_SUCCESS;
    }

    /**
     * PUTs the whole local data as a new data block, replacing the server's data.
     */
    private void uploadAll(SyncState device, SyncRequestHandler requestHandler) throws Exception {
        Log.d("SyncPerformer2-log", "uploading all data ... ");
        device.setLongSync(true);
        syncService.saveDeviceStateBlocking(device);
        String shortUuid = shortUuid();
        long until = System.currentTimeMillis();
        SyncDataModel model = new SyncDataModel(database);
        SQLiteDatabase db = database.getWritableDatabase();
        String data;
        db.beginTransaction();
        try {
            assignIds(model, device.getDataBlockId(), until, shortUuid);
            data = model.getChangesBetween(0, until).toString();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        checkCanceled();
        JSONObject reply = call(serverApi.uploadSyncData(device.getDataBlockId(), timeOf(device),
                data, schemaVersion(), shortUuid));
        device.setDataBlockId(reply.getString("dataBlockId"));
        device.setSyncTime(new Date(reply.getLong("syncTime")));
        device.setUploadNeeded(false);
        requestHandler.setLastSyncTime(until);
        Log.d("SyncPerformer2-log", "all data uploaded");
    }

    /**
     * Applies the changes of the other devices since the device's sync time (all data when it has
     * none: the local data is then replaced), then POSTs the local changes made since the last
     * sync, less the user's overlap.
     */
    private void exchangeChanges(SyncState device, SyncRequestHandler requestHandler) throws Exception {
        String shortUuid = shortUuid();
        long until = System.currentTimeMillis();
        SyncDataModel model = new SyncDataModel(database);
        SQLiteDatabase db = database.getWritableDatabase();

        JSONObject fetched = call(serverApi.fetchSyncData(device.getDataBlockId(), timeOf(device),
                schemaVersion(), shortUuid));
        boolean initial = fetched.optBoolean("initial");
        if (initial) {
            device.setLongSync(true);
            syncService.saveDeviceStateBlocking(device);
        }
        checkCanceled();
        db.beginTransaction();
        try {
            model.applyRemoteChanges(fetched.getJSONObject("data"), initial, false);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyDataChanged();
        device.setSyncTime(new Date(fetched.getLong("syncTime")));
        Log.d("SyncPerformer2-log", "remote changes applied, initial " + initial);

        // after an initial fetch the device holds only the server's rows
        if (!initial) {
            long since = Math.max(0, requestHandler.getLastSyncTime() - requestHandler.getSyncOverlap());
            String changes;
            db.beginTransaction();
            try {
                assignIds(model, device.getDataBlockId(), until, shortUuid);
                changes = model.getChangesBetween(since, until).toString();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            if (changes.length() > 2) {
                checkCanceled();
                // the sync time stays the fetched one: changes of others made meanwhile come next time
                call(serverApi.updateSyncData(device.getDataBlockId(), "", changes, shortUuid));
                Log.d("SyncPerformer2-log", "local changes uploaded");
            }
        }
        requestHandler.setLastSyncTime(until);
    }

    /**
     * Rows not yet synced get remote ids from a pool the server hands out.
     */
    private void assignIds(SyncDataModel model, String dataBlockId, long until, String shortUuid) throws Exception {
        JSONObject counts = model.countChangesSince(until);
        if (counts.length() == 0) {
            return;
        }
        JSONObject reply = call(serverApi.updateSyncData(dataBlockId, counts.toString(), "", shortUuid));
        model.assignSyncIds(reply.getJSONObject("idsPool"), until, null);
    }

    private JSONObject call(Call<ResponseBody> call) throws Exception {
        checkCanceled();
        currentCall = call;
        try {
            ResponseBody body = ApiCall.fromCall(call).execute();
            return new JSONObject(body.string());
        } finally {
            currentCall = null;
        }
    }

    private void checkCanceled() throws IOException {
        if (canceled) {
            throw new IOException("sync canceled");
        }
    }

    private void notifyDataChanged() {
        QueryBuilder.notifyChanged(context, "currencies", "categories", "accounts", "budgets", "operations",
                "transfers", "statistics");
    }

    private static String timeOf(SyncState device) {
        return device.getSyncTime() == null ? "" : Long.toString(device.getSyncTime().getTime());
    }

    private static int schemaVersion() {
        return MigrationFactory.getMigrationCount();
    }

    private static String shortUuid() {
        return UUID.randomUUID().toString().substring(0, 8);
    }
}
