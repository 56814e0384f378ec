/*
 * Hosts the sync adapter that the system sync framework binds to. onCreate injects dependencies,
 * sets up Firebase crash reporting and creates one static SyncAdapter per process, guarded by a
 * lock. onBind returns that adapter's binder.
 */
package ru.quabenix.financialarchitect.newcore.modules.sync.system;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dagger.Lazy;
import dagger.android.AndroidInjection;

import ru.quabenix.financialarchitect.sync2.SyncPerformer2;
import ru.quabenix.financialarchitect.util2.BlockingHelper;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;

public class AndroidSyncService extends Service {
    private static final Object lock = new Object();
    /**
     * Static, so one adapter is shared by every instance of this service in the process. It lasts
     * even after the service is destroyed and created again.
     */
    private static SyncAdapter syncAdapter;
    Lazy<SyncPerformer2> performerProvider;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("AndroidSyncS-log", "service on bind");
        // Android calls onCreate before onBind, so the adapter is already set here.
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        // Runs first, so performerProvider is filled before the block below reads it.
        AndroidInjection.inject(this);
        Log.d("AndroidSyncS-log", "service created");
        super.onCreate();
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        BlockingHelper.reportUndelivered();

        // The lock and the null check make sure that only the first onCreate in a process builds
        // the adapter and fetches the performer. Later service instances reuse both.
        synchronized (lock) {
            if (syncAdapter == null) {
                final Context context = LocaleContextWrapper.wrapWithLocale(getApplicationContext());
                syncAdapter = new SyncAdapter(context, true);
                syncAdapter.setPerformer(performerProvider.get());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("AndroidSyncS-log", "service destroyed");
    }
}
