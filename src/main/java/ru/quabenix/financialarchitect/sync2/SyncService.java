/*
 * Keeps the device-side sync state and the server-side state in two BehaviorSubjects and exposes
 * each as a flow. The device subject is fed by SyncStateDao.observe() from construction on, and
 * also directly by loadDeviceState and saveDeviceState. The server subject is filled only by
 * loadServerState, which the flow getters start when nothing is held. Loads run on the io
 * scheduler, and the loading flags, true while a load runs, make the non-forced getters skip
 * starting another one. Sync requests and listener registration go to SyncRequestHandler, using
 * the Context given at construction.
 */
package ru.quabenix.financialarchitect.sync2;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;

import ru.quabenix.financialarchitect.service.network.ApiCall;
import ru.quabenix.financialarchitect.sync.SyncApi;
import ru.quabenix.financialarchitect.sync.SyncStateDao;
import ru.quabenix.financialarchitect.sync.model.ServerState;
import ru.quabenix.financialarchitect.sync.model.SyncState;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.livedata.Result;
import ru.quabenix.financialarchitect.livedata.RunnableCompletableObserver;
import ru.quabenix.financialarchitect.util2.BlockingHelper;
import ru.quabenix.financialarchitect.services.AccessControlService;

public class SyncService {
    private final Context context;
    private final SyncApi serverApi;
    private final SyncStateDao deviceStore;
    private final dagger.Lazy<AccessControlService> featureFlagsProvider;
    private final SyncRequestHandler syncRequestHandler;

    /**
     * Each value is a Result holding either a ServerState, which is null without sync-data, or the
     * failure from the load. Later subscribers receive the last value at once.
     */
    private final BehaviorSubject<Result<ServerState>> serverStateSubject = BehaviorSubject.create();
    private final BehaviorSubject<SyncState> deviceStateSubject = BehaviorSubject.create();

    /**
     * distinctUntilChanged uses SyncState.equals, which ignores id, so a state equal to the one
     * just before it, whether from the DAO or from saveDeviceState, is dropped.
     */
    private final Observable<SyncState> deviceStateFlow;
    /**
     * No distinct filter here, so every load emits even when nothing changed, and both
     * interactions re-emit themselves each time.
     */
    private final Observable<Result<ServerState>> serverStateFlow;

    /**
     * Set inside the io action rather than at call time, and reset in finally even when the load
     * throws.
     */
    private boolean serverLoading = false;
    private boolean deviceLoading = false;

    public SyncService(
            Context context,
            SyncApi serverApi,
            SyncStateDao deviceStore,
            dagger.Lazy<AccessControlService> featureFlagsProvider,
            SyncRequestHandler syncRequestHandler) {
        this.context = context;
        this.serverApi = serverApi;
        this.deviceStore = deviceStore;
        this.featureFlagsProvider = featureFlagsProvider;
        this.syncRequestHandler = syncRequestHandler;

        // Starts at construction and keeps the subject updated with each DAO emission. An error or
        // completion from that stream ends the subject for all subscribers.
        deviceStore.observe().subscribe(deviceStateSubject);
        deviceStateFlow = deviceStateSubject
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .distinctUntilChanged();
        serverStateFlow = serverStateSubject
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());

        Log.d("SyncService-log", "created");
    }

    /**
     * Returns at once if a load is running; otherwise it reads one state from the DAO on the io
     * scheduler and pushes it into the subject. If the read throws, finally still clears the flag.
     */
    private void loadDeviceState() {
        if (deviceLoading) {
            return;
        }
        io.reactivex.Completable.fromAction(() -> {
            deviceLoading = true;
            Log.d("SyncService-log", "loading device state ... ");
            try {
                SyncState syncState = BlockingHelper.firstWithRetry(deviceStore
                        .observe()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()), 5, 350);
                deviceStateSubject.onNext(syncState);
                Log.d("SyncService-log", "device state loaded");
            } finally {
                deviceLoading = false;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(RunnableCompletableObserver.empty());
    }

    public LiveData<Result<SyncState>> observeDeviceState() {
        return ObservableResultLiveData.from(getDeviceStateFlow());
    }

    /**
     * Blocks the caller for the first device state, starting a load first if none is held.
     */
    public SyncState getDeviceState() {
        return BlockingHelper.firstWithRetry(getDeviceStateFlow(), 3);
    }

    public Observable<SyncState> getDeviceStateFlow() {
        // Loads only when nothing is held; once the DAO or a save has emitted, the held value
        // serves new subscribers.
        if (!deviceStateSubject.hasValue()) {
            loadDeviceState();
        }
        return deviceStateFlow;
    }

    public Result<ServerState> getServerState() {
        return BlockingHelper.firstWithRetry(refreshServerStateFlow(false), 3);
    }

    public Observable<Result<ServerState>> getServerStateFlow() {
        return refreshServerStateFlow(false);
    }

    public Observable<Result<ServerState>> refreshServerStateFlow(boolean forceReload) {
        // && binds tighter than ||, so forceReload always reloads, even while a load is running.
        // Otherwise a load starts only when none is running and the hasValue() check fails.
        Result<ServerState> held = serverStateSubject.getValue();
        if (!serverLoading && !serverStateSubject.hasValue() || forceReload) {
            loadServerState();
        }
        if (forceReload) {
            // skips the value held before the load, not the first one seen: the load may end before the subscription
            return serverStateFlow.filter(loaded -> loaded != held);
        } else {
            return serverStateFlow;
        }
    }

    public SyncRequestHandler getSyncRequestHandler() {
        return syncRequestHandler;
    }

    /**
     * Without "sync-data", this emits Result.success(null) instead of an error, and both
     * interactions treat a null state as inactive. If execute() throws, its error is emitted as a
     * failed Result, and serverLoading is still reset.
     */
    public void loadServerState() {
        io.reactivex.Completable.fromAction(() -> {
            serverLoading = true;
            try {
                Log.d("SyncService-log", "loading server state ... ");
                if (!featureFlagsProvider.get().hasPermission("sync-data")) {
                    Log.d("SyncService-log", "no server state");
                    serverStateSubject.onNext(Result.success(
                            (ServerState) null));
                } else {
                    serverStateSubject.onNext(Result.success(ApiCall
                            .fromObservable(serverApi.getState())
                            .execute()));
                    Log.d("SyncService-log", "server state received");
                }
            } catch (Exception e) {
                serverStateSubject.onNext(Result.failure(e));
            } finally {
                serverLoading = false;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(RunnableCompletableObserver.empty());
    }

    public void startSyncRequests() {
        syncRequestHandler.registerListeners(context);
    }

    public io.reactivex.Completable saveDeviceState(SyncState syncState) {
        // Writes to the DAO first and then pushes the same object into the subject, so subscribers
        // see it without waiting for the DAO stream. If the DAO then emits an equal state,
        // distinctUntilChanged drops it.
        return io.reactivex.Completable.fromRunnable(() -> {
            deviceStore.replace(syncState);
            Log.d("SyncService-log", "device state saved");
            deviceStateSubject.onNext(syncState);
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public void saveDeviceStateBlocking(SyncState syncState) {
        BlockingHelper.awaitWithRetry(saveDeviceState(syncState), 3);
    }

    public void stopSyncRequests() {
        syncRequestHandler.unregisterListeners(context);
    }
}
