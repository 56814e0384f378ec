/*
 * Runs backup and restore through the provider's BACKUP_URI, with the file named in the file_path
 * query parameter. A query writes the backup and answers a result code in its first column. An
 * insert restores from the file and answers the code as the id of the returned URI. The tests
 * compare a dump of five tables before and after a restore, check the write-error code, restore a
 * one-currency file in each format from 1 to 6, and check that versions 0 and 7 are refused. The
 * codes seen here are 1 for success, -4 for a write failure and -3 for a refused version.
 */
package ru.quabenix.financialarchitect.provider.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.ui.Ledger;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * The tables compared by dump(), in a fixed order so that two dumps compare as plain strings.
     */
    private static final String[] TABLES = {"currencies", "accounts", "categories", "operations", "budgets"};

    /**
     * Starts the app again on an install used before: its data database is made before the app's
     * own database (else the app stores no sync state and a restore waits forever).
     */
    private static Ledger launch() {
        AndroidHost.database().getReadableDatabase();
        AndroidHost.launch();
        return new Ledger();
    }

    private static Uri backupUri(File file) {
        // appendQueryParameter encodes the absolute path, and the provider reads it back from
        // file_path.
        return ProviderUris.BACKUP_URI.buildUpon().appendQueryParameter("file_path", file.getAbsolutePath()).build();
    }

    /** Restores the file through the provider, as "Restore data" does; returns the result code. */
    private static long restore(File file) {
        // The insert carries no values; the file comes only from the URI.
        Uri result = RuntimeEnvironment.getApplication().getContentResolver().insert(backupUri(file), new ContentValues());
        // parseId reads the trailing number of the returned URI, which is where the result code
        // travels.
        return ContentUris.parseId(result);
    }

    private static String dump(Ledger ledger) {
        StringBuilder sb = new StringBuilder();
        for (String table : TABLES) {
            // ORDER BY _id makes the dump list rows in the same order whatever order a restore
            // inserted them in.
            try (Cursor c = ledger.db.rawQuery("SELECT * FROM " + table + " ORDER BY _id", null)) {
                while (c.moveToNext()) DatabaseUtils.dumpCurrentRow(c, sb);
            }
        }
        return sb.toString();
    }

    private static File write(String name, String json) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Written as gzip-compressed UTF-8 JSON, the same layout the backup test reads back.
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** A backup is gzip JSON of version 6; restoring it into an emptied app gives the same data back. */
    @Test
    public void backupRestoresTheSameData() throws Exception {
        Ledger ledger = launch();
        long food = ledger.category("Food", 1);
        ledger.operation(1, food, 500, Ledger.day(15, 0), "lunch");
        ledger.budget(food, 3000);
        // The dump is taken before the backup, so the comparison after the restore covers ids as
        // well as values.
        String before = dump(ledger);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "FinArchitect.json.gz");

        // Querying the backup URI writes the file, and a first column of 1 means success.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(backupUri(file), null, null, null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file))) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(6, new JSONObject(json).getInt("versionCode"));
        }
        // Every row of the five tables is deleted, so only the restore can bring them back.
        for (String table : TABLES) ledger.db.delete(table, null, null);

        assertEquals(1, restore(file));
        assertEquals(before, dump(ledger));
    }

    /** A backup into a target that cannot be opened answers the write error (-4), not success. */
    @Test
    public void backupThatCannotBeWrittenAnswersAnError() {
        launch();
        // The target is a content URI string rather than a file path, so no file can be opened for
        // it.
        Uri target = ProviderUris.BACKUP_URI.buildUpon().appendQueryParameter("file_path", "content://nowhere/backup.gz").build();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(target, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(-4, c.getInt(0));
        }
    }

    /** Each version 1 to 6 has its importer; a currency in that version's format comes back. */
    @Test
    public void everyKnownVersionRestores() throws Exception {
        Ledger ledger = launch();
        // Every file holds one currency with id 50 and the title V followed by its version; the
        // title read back must be this round's.
        for (int version = 1; version <= 6; version++) {
            File file = write("v" + version + ".json.gz", "{\"versionCode\":" + version + ",\"data\":{\"currencies\":"
                    + "[{\"id\":50,\"title\":\"V" + version + "\",\"position\":1,\"createTime\":1}]}}");
            assertEquals(1, restore(file));
            assertEquals("V" + version, DatabaseUtils.stringForQuery(ledger.db, "SELECT title FROM currencies", null));
        }
    }

    /** Versions no importer knows are refused with BackupException before any table is touched. */
    @Test
    public void unknownVersionsAreRefused() throws Exception {
        Ledger ledger = launch();
        // Built directly, with null as the third argument, so that restoreBackup's exception can
        // be seen; the provider answers the same refusal as -3.
        Backup backup = new Backup(AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()),
                RuntimeEnvironment.getApplication(), null);
        // Version 0 lies just below the known range 1 to 6, and 7 just above it.
        for (int version : new int[]{0, 7}) {
            File file = write("v" + version + ".json.gz", "{\"versionCode\":" + version + ",\"data\":{\"currencies\":[]}}");
            assertThrows(Backup.BackupException.class, () -> backup.restoreBackup(file.getAbsolutePath()));
            assertEquals(-3, restore(file));
        }
        // After both refusals the currencies table still holds exactly one XTS row.
        assertTrue(DatabaseUtils.queryNumEntries(ledger.db, "currencies", "title = 'XTS'") == 1);
    }
}
