/*
 * Reads a backup written by Backup.exportBackup, picks an importer by the stored format code and
 * loads the data section into the database. restore reads and gunzips the bytes, parses them as
 * JSON and maps the code to a TableImporter through createImporter. Only after importJson returns
 * does it ask SyncService for a sync.
 */
package ru.quabenix.financialarchitect.provider.backup;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quabenix.financialarchitect.util.IoUtils;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.sync2.SyncService;

public class BackupRestorer {
    private final SQLiteOpenHelper dbHelper;

    private dagger.Lazy<SyncService> lazyComponent;

    BackupRestorer(
            SQLiteOpenHelper dbHelper,
            dagger.Lazy<SyncService> lazyComponent
    ) {
        this.dbHelper = dbHelper;
        this.lazyComponent = lazyComponent;
    }

    /**
     * Codes 1 to 6 each map to one importer; any other value, such as 0 or 7, throws
     * BackupException before the database is touched.
     */
    private TableImporter createImporter(int backupVersion) throws Backup.BackupException {
        switch (backupVersion) {
            case 1:
                return new VersionOneImporter(dbHelper);

            case 2:
                return new JsonImportV1(dbHelper);

            case 3:
                return new JsonImportV2(dbHelper);

            case 4:
                return new JsonImportNoHooks(dbHelper);

            case 5:
                return new JsonImportV3(dbHelper);

            case 6:
                return new JsonDataImporter(dbHelper);

            default:
                throw new Backup.BackupException();
        }
    }

    public void restore(String filePath) throws IOException, JSONException, Backup.BackupException {
        boolean isFile = !filePath.isEmpty() && filePath.startsWith("/");

        JSONObject json;

        if (isFile) {
            byte[] fileData = IoUtils.readFile(new File(filePath));

            json = new JSONObject(IoUtils.gzipDecompress(fileData));
        } else {
            // The Context comes from the helper, so this branch requires dbHelper to be an
            // AppDatabaseHelper; any other helper fails the cast.
            Context context = ((AppDatabaseHelper) dbHelper).getContext();

            byte[] uriData = IoUtils.readUri(context, Uri.parse(filePath));

            json = new JSONObject(IoUtils.gzipDecompress(uriData));
        }

        // A missing or non-numeric versionCode throws JSONException here.
        int versionCode = json.getInt("versionCode");

        TableImporter importer = createImporter(versionCode);

        importer.importJson(json.getJSONObject("data"));

        // The lazy SyncService is first resolved here; if the import throws, this line is not
        // reached and no sync is requested.
        lazyComponent.get().getSyncRequestHandler().requestSync();
    }
}
