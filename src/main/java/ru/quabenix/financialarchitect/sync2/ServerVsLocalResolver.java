package ru.quabenix.financialarchitect.sync2;

import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.quabenix.financialarchitect.service.network.ApiCall;
import ru.quabenix.financialarchitect.sync.SyncApi;
import ru.quabenix.financialarchitect.sync.model.ChangeRecord;
import ru.quabenix.financialarchitect.sync.model.ServerState;
import ru.quabenix.financialarchitect.sync.model.SyncState;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.interaction.Interaction;

/**
 * Interaction for a server that holds data while this device holds data never synced with it:
 * the user chooses whose data stays. SERVER takes the server's data block (the next sync replaces
 * the local data), DEVICE marks the local data for upload (the next sync replaces the server's).
 */
public class ServerVsLocalResolver extends Interaction {
    private final SyncApi serverApi;
    private final SyncService syncService;

    public ServerVsLocalResolver(SyncApi serverApi, SyncService syncService) {
        super();

        this.serverApi = serverApi;
        this.syncService = syncService;

        Log.d("ServerVsLocal-log", "created");
    }

    /**
     * The server has synced data, and the device is neither synced with that block nor about to
     * replace it.
     */
    private boolean hasDataConflict(ServerState state, SyncState deviceState) {
        Log.d("ServerVsLocal-log", "checkDataConflict");
        return state != null
                && state.getSyncTime() != null
                && deviceState != null
                && !deviceState.isUploadNeeded()
                && !state.getDataBlockId().equals(deviceState.getDataBlockId());
    }

    @Override
    public boolean isActive() {
        return hasDataConflict(syncService.getServerState().getValue(), syncService.getDeviceState());
    }

    @Override
    public Observable<Interaction> observe() {
        // A change of either state is a signal to re-check isActive.
        return Observable.merge(syncService.getServerStateFlow(), syncService.getDeviceStateFlow())
                .map(state -> ServerVsLocalResolver.this);
    }

    /**
     * The server's record carries its last sync time, the device's the time its data was last
     * synced or restored (now for data never synced).
     */
    public SingleResultLiveData<List<ChangeRecord>> loadStates() {
        Log.d("ServerVsLocal-log", "loading states ... ");
        return SingleResultLiveData.create(ApiCall
                .fromObservable(serverApi.getState())
                .toObservable()
                .map(serverState -> {
                    long lastSyncTime = syncService.getSyncRequestHandler().getLastSyncTime();
                    List<ChangeRecord> records = new ArrayList<>();
                    records.add(new ChangeRecord(ChangeRecord.ChangeType.SERVER, serverState.getSyncTime()));
                    records.add(new ChangeRecord(ChangeRecord.ChangeType.DEVICE,
                            lastSyncTime > 0 ? new Date(lastSyncTime) : new Date()));
                    return records;
                }));
    }

    public CompletableLiveData setState(ChangeRecord.ChangeType type) {
        Log.d("ServerVsLocal-log", "setting state " + type + " ... ");
        return CompletableLiveData.create(ApiCall
                .fromObservable(serverApi.getState())
                .toObservable()
                .flatMapCompletable(serverState -> {
                    SyncState deviceState = new SyncState(syncService.getDeviceState());
                    if (type == ChangeRecord.ChangeType.SERVER) {
                        // no sync time: the next sync fetches the whole block
                        deviceState.setDataBlockId(serverState.getDataBlockId());
                        deviceState.setSyncTime(null);
                        deviceState.setUploadNeeded(false);
                    } else {
                        deviceState.setUploadNeeded(true);
                    }
                    return syncService.saveDeviceState(deviceState);
                })
                .andThen(Completable.fromAction(syncService::loadServerState)));
    }
}
