/*
 * Asks Android to start, schedule or cancel account syncs for the app's content authority, and
 * keeps the sync settings in PreferenceStore. Data changes arrive through a ContentObserver on
 * ProviderUris.INIT_SYNC_URI, which pushes timestamps into a subject; after 1.5 seconds of quiet,
 * the latest timestamp goes to performSync. requestSync instead asks for an expedited sync and
 * waits on SyncService's device state flow for it to end. scheduleSync and cancelSync check the
 * sync-data permission first, while the debounced path calls performSync directly.
 */
package ru.quabenix.financialarchitect.sync2;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import dagger.Lazy;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.sync.model.SyncState;
import ru.quabenix.financialarchitect.util2.BlockingHelper;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.provider.ProviderUris;

public class SyncRequestHandler {
    /**
     * Only the debounce pipeline built in registerListeners subscribes to it.
     */
    private final PublishSubject<Long> changeSubject = PublishSubject.create();

    private final Lazy<AccessControlService> featureFlagsProvider;
    private final Lazy<AuthService> accountProvider;
    private final Lazy<SyncService> syncServiceProvider;
    private final PreferenceStore preferences;

    /**
     * Null while no pipeline is subscribed. Both register and unregister test it, and
     * syncUriObserver the same way, so each one is set up at most once.
     */
    private Disposable debounceSubscription;

    private ContentObserver syncUriObserver;

    public SyncRequestHandler(
            Lazy<AccessControlService> featureFlagsProvider,
            Lazy<AuthService> accountProvider,
            Lazy<SyncService> syncServiceProvider,
            PreferenceStore preferences) {
        this.featureFlagsProvider = featureFlagsProvider;
        this.accountProvider = accountProvider;
        this.syncServiceProvider = syncServiceProvider;
        this.preferences = preferences;

        Log.d("SyncRequestHandler-log", "created");
    }

    private io.reactivex.Completable performSync(long syncRequestTime, boolean forbidDropData) {
        // Nothing runs until subscription, and then it runs on the io scheduler. Without a current
        // account it requests nothing and still completes, so the waiting path in scheduleSync
        // then depends on some other device state change or on the timeout.
        return io.reactivex.Completable.fromAction(() -> {
            Log.d("SyncRequestHandler-log", "perform sync request");
            Account account = accountProvider.get().getCurrentAccount().getValue();
            if (account != null) {
                if (!ContentResolver.getSyncAutomatically(
                        account, "com.example.financialarchitect.provider")) {
                    ContentResolver.setSyncAutomatically(
                            account, "com.example.financialarchitect.provider", true);
                }
                // 6 * 60 * 60 = 21600 seconds, which is every six hours. Android keeps one
                // periodic sync per account, authority and extras, so each call with Bundle.EMPTY
                // updates that entry instead of adding another.
                ContentResolver.addPeriodicSync(
                        account,
                        "com.example.financialarchitect.provider",
                        Bundle.EMPTY, 6 * 60 * 60); // seconds
                Bundle bundle = new Bundle();
                if (forbidDropData) {
                    // Same key as ContentResolver.SYNC_EXTRAS_EXPEDITED; it is set only on the
                    // path whose caller then waits for the sync.
                    bundle.putBoolean("expedited", true);
                }
                // SYNC_EXTRAS_MANUAL makes the system ignore backoff and the auto-sync settings;
                // request_time carries the caller's timestamp in the extras.
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                bundle.putLong("request_time", syncRequestTime);
                // cancelSync uses the same authority string, so any change to it must be made
                // there and in the three calls above.
                ContentResolver.requestSync(
                        account, "com.example.financialarchitect.provider", bundle);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Without the "sync-data" permission, no sync is requested. With forbidDropData, the result
     * also depends on the device state flow, with a one-minute bound and keyed on
     * isSyncInProgress. A timeout reaches the caller as a TimeoutException, which
     * SubscriptionSettingsFragment shows as the sync service error dialog.
     */
    private io.reactivex.Completable scheduleSync(long syncRequestTime, boolean forbidDropData) {
        if (!featureFlagsProvider.get().hasPermission("sync-data")) {
            return io.reactivex.Completable.complete();
        }
        if (!forbidDropData) {
            return performSync(syncRequestTime, false);
        } else {
            Log.d("SyncRequestHandler-log", "wait for sync request ... ");
            // The one-minute timeout starts at subscription, so it also covers performSync, and
            // after that it bounds each gap between states. skip(1) drops the state the
            // BehaviorSubject replays on subscription, which dates from before this request.
            // Example: replayed A is dropped, B with syncInProgress true is dropped by skipWhile,
            // and C with it false completes the Completable. If the first new state already has it
            // false, that state completes it at once.
            return performSync(syncRequestTime, true)
                    .andThen(syncServiceProvider.get().getDeviceStateFlow())
                    .timeout(1, TimeUnit.MINUTES)
                    .skip(1)
                    .skipWhile(SyncState::isSyncInProgress)
                    .doOnNext(state -> Log.d("SyncRequestHandler-log", "next"))
                    .firstOrError()
                    .flatMapCompletable(e -> io.reactivex.Completable.complete());
        }
    }

    /**
     * Runs on the caller's thread, unlike performSync; without a current account nothing is
     * cancelled.
     */
    public void cancelSync() {
        if (!featureFlagsProvider.get().hasPermission("sync-data")) {
            return;
        }
        Account account = accountProvider.get().getCurrentAccount().getValue();
        if (account != null) {
            Log.d("SyncRequestHandler-log", "cancel sync request");
            ContentResolver.cancelSync(account, "com.example.financialarchitect.provider");
        }
    }

    /**
     * Forgets the time of the last sync, as before a restore replaces the local data.
     */
    public void clearSyncState() {
        preferences.removeKey("sync_settings__last_sync_time");
        preferences.commit();
    }

    /**
     * Device clock time up to which local changes were sent; 0 before the first sync.
     */
    public long getLastSyncTime() {
        return preferences.getLong("sync_settings__last_sync_time", 0L);
    }

    public long getSyncOverlap() {
        return preferences.getLong("sync_settings__sync_overlap", 0L);
    }

    /**
     * Read on every observed change, so turning it off stops new data-change syncs without
     * unregistering. This flag and the other sync_on flags default to true.
     */
    public boolean isSyncOnDataChange() {
        return preferences.getBoolean("sync_settings__sync_on_data_change", true);
    }

    public boolean isSyncOnResume() {
        return preferences.getBoolean("sync_settings__sync_on_resume", true);
    }

    public boolean isSyncOnStart() {
        return preferences.getBoolean("sync_settings__sync_on_start", true);
    }

    public void registerListeners(Context context) {
        if (debounceSubscription == null) {
            // debounce passes a timestamp on only after 1500 ms with no newer one. Changes at 0,
            // 1000 and 2000 ms give one performSync at about 3500 ms, carrying 2000. The timestamp
            // re-emitted after each sync is dropped by the empty subscriber.
            debounceSubscription = changeSubject
                    .debounce(1500, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(time -> performSync(time, false).andThen(Observable.just(time)))
                    .subscribe(time -> {
                    });
            Log.d("SyncRequestHandler-log", "registered debounce request listener");
        }
        if (syncUriObserver == null) {
            // new Handler() binds to the calling thread's Looper, so registerListeners must run on
            // a thread that has one, and onChange is delivered on that thread.
            syncUriObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    onChange(selfChange, null);
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    if (isSyncOnDataChange()) {
                        changeSubject.onNext(System.currentTimeMillis());
                    }
                }
            };
            context.getContentResolver().registerContentObserver(
                    ProviderUris.INIT_SYNC_URI, true, syncUriObserver);
            Log.d("SyncRequestHandler-log", "registered sync uri listener");
        }
    }

    public io.reactivex.Completable requestSync() {
        Log.d("SyncRequestHandler-log", "request sync");
        // Starts a new server state load without waiting for it; its result arrives through
        // SyncService's server state flow.
        syncServiceProvider.get().loadServerState();
        return scheduleSync(System.currentTimeMillis(), true);
    }

    public void requestSyncBlocking(long requestTime) {
        try {
            Log.d("SyncRequestHandler-log", "request sync blocking");
            // Blocks the calling thread for a plain request, with no wait on the device state.
            // Errors are logged and not rethrown, so the caller returns normally either way.
            BlockingHelper.await(scheduleSync(requestTime, false));
        } catch (final Exception e) {
            AppLogger.logException(e);
            e.printStackTrace();
        }
    }

    public void setLastSyncTime(long lastSyncTime) {
        preferences.putLong2("sync_settings__last_sync_time", lastSyncTime);
        preferences.commit();
    }

    /**
     * A sync asked for by the server at requestTime. The time travels with the request, so a sync
     * that already ran after it skips.
     */
    public void setRequestTime(long requestTime) {
        // requestTime is passed on unchanged as the request_time extra.
        requestSyncBlocking(requestTime);
    }

    public io.reactivex.Completable setSyncOnDataChange(boolean syncOnDataChange) {
        // Nothing is written until the Completable is subscribed, and Completable.fromCallable
        // ignores the null it returns. The three setters below follow the same pattern with their
        // own keys.
        return io.reactivex.Completable.fromCallable(() -> {
            preferences.putBoolean2("sync_settings__sync_on_data_change", syncOnDataChange);
            preferences.commit();
            return null;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public io.reactivex.Completable setSyncOnResume(boolean syncOnResume) {
        return io.reactivex.Completable.fromCallable(() -> {
            preferences.putBoolean2("sync_settings__sync_on_resume", syncOnResume);
            preferences.commit();
            return null;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public io.reactivex.Completable setSyncOnStart(boolean syncOnStart) {
        return io.reactivex.Completable.fromCallable(() -> {
            preferences.putBoolean2("sync_settings__sync_on_start", syncOnStart);
            preferences.commit();
            return null;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public io.reactivex.Completable setSyncOverlap(long syncOverlap) {
        return io.reactivex.Completable.fromCallable(() -> {
            preferences.putLong2("sync_settings__sync_overlap", syncOverlap);
            preferences.commit();
            return null;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public void unregisterListeners(Context context) {
        // The observer is removed first, so no change reaches the subject after its pipeline is
        // disposed. Both fields go back to null so registerListeners can set them up again.
        if (syncUriObserver != null) {
            context.getContentResolver().unregisterContentObserver(syncUriObserver);
            syncUriObserver = null;
            Log.d("SyncRequestHandler-log", "unregistered debounce request listener");
        }
        if (debounceSubscription != null) {
            debounceSubscription.dispose();
            debounceSubscription = null;
            Log.d("SyncRequestHandler-log", "unregistered sync uri listener");
        }
    }
}
