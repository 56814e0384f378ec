/*
 * Wraps the FileRequests export and import calls as Completables that run on the io scheduler and
 * turn integer result codes into exceptions. A code of 1 means success, -4 becomes IOException and
 * -2 becomes JSONException. On import only, -3 becomes OldVersionException. Any other code becomes
 * a plain Exception. DataBackupController picks its error message from these exception types.
 */
package ru.quabenix.financialarchitect.core.features.backup;

import android.content.Context;

import io.reactivex.Completable;

import java.io.IOException;

import org.json.JSONException;

import ru.quabenix.financialarchitect.provider.loaders.FileRequests;

public class ArchiveRepository {

    private final Context context;

    public ArchiveRepository(Context context) {
        this.context = context;
    }

    public Completable exportData(String uri) {
        return Completable.fromCallable(() -> {
            // This only runs on subscription, because fromCallable is lazy.
            int errorCode = FileRequests.queryResultCode(context, uri);
            if (errorCode == -4) {
                throw new IOException();
            }
            if (errorCode == -2) {
                throw new JSONException("");
            }
            // Any other code fails with a generic Exception. For example, -3 on export lands here.
            if (errorCode != 1) {
                throw new Exception();
            }
            // The returned value is ignored for a Completable, so returning null simply completes.
            return null;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public Completable importData(String uri) {
        return Completable.fromCallable(() -> {

            int errorCode = FileRequests.insertFile(context, uri);
            if (errorCode == -4) {
                throw new IOException();
            }
            if (errorCode == -3) {
                throw new OldVersionException();
            }
            if (errorCode == -2) {
                throw new JSONException("");
            }
            if (errorCode != 1) {
                throw new Exception();
            }
            return null;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Thrown only by importData, for code -3 from insertFile; it carries no message.
     */
    public static class OldVersionException extends Exception {
    }
}
