package ru.quabenix.financialarchitect.core.features.backup;

import android.content.Context;

import g.a.b;

import java.io.IOException;

import org.json.JSONException;

import ru.quabenix.financialarchitect.provider.loaders.FileRequests;

public class ArchiveRepository {

    private final Context context;

    public ArchiveRepository(Context context) {
        this.context = context;
    }

    /**
     * Maps the result code to an exception type, which DataBackupController turns into a message:
     * 1 succeeds, -4 gives IOException, -2 gives JSONException, and anything else a plain
     * Exception.
     */
    public b exportData(String uri) {
        return b.j(() -> {
            int errorCode = FileRequests.queryResultCode(context, uri);
            if (errorCode == -4) {
                throw new IOException();
            }
            if (errorCode == -2) {
                // Only the type matters to callers, so the message is empty.
                throw new JSONException("");
            }
            if (errorCode != 1) {
                throw new Exception();
            }
            return null;
        }).n(g.a.a0.a.c())
                .l(g.a.a0.a.c());
    }

    /**
     * Import also maps -3 to OldVersionException. In export, -3 falls through to the generic
     * Exception.
     */
    public b importData(String uri) {
        return b.j(() -> {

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
        }).n(g.a.a0.a.c())
                .l(g.a.a0.a.c());
    }

    public static class OldVersionException extends Exception {
    }
}
