/*
 * Interaction that is active when the server has more than one device and no sync time but names a
 * main device other than this one. It finds out by comparing mainDeviceUid with the uid from
 * prefs.DeviceInfo. Like MultipleDeviceConflict, it re-emits itself on every server state, and
 * isActive reads the current state. getMainDeviceName takes the name from the first server state
 * the flow delivers.
 */
package ru.quabenix.financialarchitect.sync2;

import android.util.Log;

import io.reactivex.Observable;

import ru.quabenix.financialarchitect.sync.model.ServerState;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.interaction.Interaction;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public class SyncPerformer extends Interaction {
    private final SyncService syncService;
    private final DeviceInfo preferences;

    public SyncPerformer(SyncService syncService, DeviceInfo preferences) {
        super();
        this.syncService = syncService;
        this.preferences = preferences;
        // Sets the inherited enabled field to false at creation, which MultipleDeviceConflict does
        // not do.
        this.enabled = false;

        Log.d("SyncPerformer-log", "created");
    }

    private boolean isWaitingForMainDevice(ServerState state) {
        Log.d("SyncPerformer-log", "checkWaitingMainDeviceSyncState");
        return state != null
                && state.getSyncTime() == null
                && state.getDeviceCount() > 1
                && state.getMainDeviceUid() != null
                && !state.getMainDeviceUid().equals(preferences.getUid());
    }

    @Override
    public boolean isActive() {
        return isWaitingForMainDevice(syncService.getServerState().getValue());
    }

    @Override
    public Observable<Interaction> observe() {
        return syncService.getServerStateFlow()
                .map(serverState -> SyncPerformer.this);
    }

    public SingleResultLiveData<String> getMainDeviceName() {
        Log.d("SyncPerformer-log", "getting main device name ... ");
        return SingleResultLiveData.create(syncService
                .getServerStateFlow()
                .firstOrError()
                .map(serverState -> serverState.getValue().getMainDeviceName()));
    }
}
