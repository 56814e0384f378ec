/*
 * Writes the whole database as a gzip-compressed JSON backup and hands restoring to
 * BackupRestorer. exportBackup wraps DatabaseDumper's table dump in an envelope with a timestamp
 * in epoch milliseconds, a format code and the app version. It then writes the bytes either to a
 * plain file or to a content Uri. restoreBackup builds a new restorer on each call, passing the
 * same helper and lazy SyncService.
 */
package ru.quabenix.financialarchitect.provider.backup;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quabenix.financialarchitect.util.IoUtils;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.sync2.SyncService;

public class Backup {
    private final Context context;
    private final SQLiteOpenHelper dbHelper;

    private final dagger.Lazy<SyncService> lazyComponent;

    public Backup(
            SQLiteOpenHelper dbHelper,
            Context context,
            dagger.Lazy<SyncService> lazyComponent
    ) {
        this.context = context;

        this.dbHelper = dbHelper;
        this.lazyComponent = lazyComponent;
    }

    public void exportBackup(String filePath) throws IOException, JSONException {
        JSONObject json = new JSONObject();

        String appVersion = DeviceInfo.getInstance(context).getVersion();

        DatabaseDumper databaseDumper = new DatabaseDumper(dbHelper);

        json.put("date", new Date().getTime());
        // Format code read back by BackupRestorer.createImporter; 6 selects JsonDataImporter, so a
        // change to the dump layout needs a new code and a matching importer case.
        json.put("versionCode", 6);
        json.put("data", databaseDumper.dumpToJson());
        json.put("appVersion", appVersion);

        byte[] bytes = IoUtils.gzipCompress(json.toString());

        // absolute paths are plain files, anything else is treated as a content Uri
        boolean isFile = !filePath.isEmpty() && filePath.startsWith("/");

        if (isFile) {
            IoUtils.writeFile(new File(filePath), bytes);
        } else {
            IoUtils.writeUri(context, Uri.parse(filePath), bytes);
        }
    }

    /**
     * Failures pass straight up: unreadable data, bad JSON, or BackupException for an unknown
     * format code.
     */
    public void restoreBackup(String filePath) throws IOException, JSONException, Backup.BackupException {
        new BackupRestorer(dbHelper, lazyComponent).restore(filePath);
    }

    public static class BackupException extends Exception {}
}
