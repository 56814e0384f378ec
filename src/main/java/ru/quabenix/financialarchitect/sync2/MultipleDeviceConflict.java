/*
 * Interaction that is active while the server reports more than one device, no sync time and no
 * main device uid. observe turns each server state from SyncService into this same object and
 * drops the value. isActive then reads the current state through getServerState and applies the
 * check. loadDeviceList and setMainDevice wrap SyncApi calls through ApiCall into LiveData for the
 * caller to watch.
 */
package ru.quabenix.financialarchitect.sync2;

import android.util.Log;

import io.reactivex.Observable;

import java.util.List;

import ru.quabenix.financialarchitect.service.network.ApiCall;
import ru.quabenix.financialarchitect.sync.SyncApi;
import ru.quabenix.financialarchitect.sync.model.DeviceInfo;
import ru.quabenix.financialarchitect.sync.model.ServerState;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.interaction.Interaction;

public class MultipleDeviceConflict extends Interaction {
    private final SyncApi serverApi;
    private final SyncService syncService;

    public MultipleDeviceConflict(SyncApi serverApi, SyncService syncService) {
        super();

        this.serverApi = serverApi;
        this.syncService = syncService;

        Log.d("MultipleDevice-log", "created");
    }

    /**
     * A null state, such as the one loadServerState emits without sync-data permission, counts as
     * no conflict. SyncPerformer checks the same fields but needs a non-null main device uid, so
     * no single state makes both active.
     */
    private boolean hasMultipleDevicesConflict(ServerState state) {
        Log.d("MultipleDevice-log", "checkMultipleDevicesConflict");
        return state != null
                && state.getSyncTime() == null
                && state.getDeviceCount() > 1
                && state.getMainDeviceUid() == null;
    }

    @Override
    public boolean isActive() {
        return hasMultipleDevicesConflict(syncService.getServerState().getValue());
    }

    @Override
    public Observable<Interaction> observe() {
        return syncService.getServerStateFlow()
                .map(serverState -> MultipleDeviceConflict.this);
    }

    public SingleResultLiveData<List<DeviceInfo>> loadDeviceList() {
        Log.d("MultipleDevice-log", "loading device list ... ");
        // Each call makes a new getDevices request; nothing is cached here.
        return SingleResultLiveData.create(ApiCall
                .fromObservable(serverApi.getDevices())
                .toObservable());
    }

    public CompletableLiveData setMainDevice(DeviceInfo deviceInfo) {
        Log.d("MultipleDevice-log", "setting main device ... ");
        // Sends the chosen device's own id to unregisterDevice; the LiveData reports only the
        // completion or failure of that call.
        return CompletableLiveData.create(ApiCall
                .fromObservable(serverApi.unregisterDevice(deviceInfo.getId()))
                .toCompletable());
    }
}
