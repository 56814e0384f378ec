/*
 * Runs a sync when the Android sync framework asks for one, by handing the work to SyncPerformer2.
 * It then reads the performer's status to choose how long the framework should wait before the
 * next sync. setPerformer must be called before any sync runs.
 */
package ru.quabenix.financialarchitect.newcore.modules.sync.system;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import java.util.Date;

import ru.quabenix.financialarchitect.sync2.SyncPerformer2;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private SyncPerformer2 performer;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        Log.d("SyncAdapter-log", "created");
    }

    public void setPerformer(SyncPerformer2 syncPerformer) {
        performer = syncPerformer;
        Log.d("SyncAdapter-log", "syncPerformer filled");
    }

    @Override
    public void onPerformSync(Account account, Bundle extras,
                              String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        // Uses the "request_time" extra in milliseconds when the caller supplied one, and the
        // current time otherwise.
        final long requestTime = extras.getLong("request_time",
                new Date().getTime());

        performer.trySync(requestTime);

        long delayMs;
        final long now = System.currentTimeMillis();
        // Status 0 waits 60 s after success and status 1 waits 25 s after an error. Any other
        // status returns without setting delayUntil. After an error at now = 1 000 000 ms,
        // delayUntil becomes (1 000 000 + 25 000) / 1000 = 1025 s.
        switch (performer.getStatus()) {
            case 0:
                Log.d("SyncAdapter-log", "success");
                delayMs = 60000;
                break;
            case 1:
                Log.d("SyncAdapter-log", "error");
                delayMs = 25000;
                syncResult.stats.numInserts++;
                syncResult.stats.numIoExceptions++;
                break;
            default:
                Log.d("SyncAdapter-log", "skipped");
                return;
        }
        // delayUntil is an absolute time in seconds. Run at now = 1 000 000 ms after success, no new
        // sync starts before 1 060 s.
        syncResult.delayUntil = (now + delayMs) / 1000;
    }

    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        Log.d("SyncAdapter-log", "canceled");

        // Copied to a local, so the null check and the cancel call act on the same reference.
        final SyncPerformer2 current = performer;
        if (current != null) {
            current.cancel();
        }
    }
}
