/*
 * Opens the app's SQLite database "db" and brings its schema up to date through migrations, in two
 * phases. SQLiteOpenHelper calls onCreate or onUpgrade from inside super.getWritableDatabase or
 * super.getReadableDatabase. Those callbacks apply each migration's schema at once and queue the
 * migration. The overridden getters run the queued seedData steps at the start of a later call,
 * then return the database with write-ahead logging on. The static helpers act on every
 * TableDefinition value.
 */
package ru.quabenix.financialarchitect.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;
import ru.quabenix.financialarchitect.migrations.InitialSchemaMigration;
import ru.quabenix.financialarchitect.migrations.Migration;
import ru.quabenix.financialarchitect.migrations.MigrationFactory;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Held weakly, so once no caller keeps the helper the garbage collector may clear it, and
     * getInstance then builds a new one.
     */
    private static WeakReference<SQLiteOpenHelper> instance;
    private final Context context;
    /**
     * Migrations whose schema is applied but whose data is not yet seeded. It is set by onCreate
     * and onUpgrade, taken by runPendingMigrations, and is null when nothing waits.
     */
    private List<Migration> pendingMigrations;

    private AppDatabaseHelper(Context context) {
        // The schema version equals the migration count, so adding a migration to MigrationFactory
        // makes SQLiteOpenHelper call onUpgrade on the next open.
        super(context,
                "db",
                null,
                MigrationFactory.getMigrationCount());
        this.context = context;
    }

    private SQLiteDatabase enableWriteAheadLogging(SQLiteDatabase db) {
        // turn on write-ahead logging if it is off
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        }
        return db;
    }

    /**
     * Deletes every row from each TableDefinition table not named in tablesToKeep, and leaves the
     * tables themselves in place. With no arguments all tables are emptied, and repeated names
     * change nothing.
     */
    public static void dropTablesExcept(SQLiteDatabase db, TableDefinition ... tablesToKeep) {
        List<TableDefinition> priority = new ArrayList<>(Arrays.asList(tablesToKeep));
        for (TableDefinition t : TableDefinition.values()) {
            if (priority.contains(t)) {
                continue;
            }
            db.delete(t.getTableName(), null, null);
        }
    }

    public static void createTables(SQLiteDatabase db) {
        TableDefinition[] tables = TableDefinition.values();
        final int count = tables.length;

        for(int i = 0; i < count; ++i) {
            TableDefinition table = tables[i];
            db.execSQL(table.toCreateSql());
        }
    }

    public static synchronized SQLiteOpenHelper getInstance(Context context) {
        if (instance != null && instance.get() != null) {
            return instance.get();
        } else {
            AppDatabaseHelper inst = new AppDatabaseHelper(context);
            instance = new WeakReference<SQLiteOpenHelper>(inst);
            return inst;
        }
    }

    private void runPendingMigrations() {
        List<Migration> toRun;
        // Taken and cleared under the helper's lock, so only one thread gets the list. The lock is
        // not held while seeding, so a thread inside a transaction cannot deadlock with it.
        // Cleared before getWritableDatabase, which calls this method again. The nested call then
        // returns at once instead of recursing.
        synchronized (this) {
            toRun = pendingMigrations;
            pendingMigrations = null;
        }
        if (toRun == null) {
            return;
        }
        // Reenters getWritableDatabase, which finds the list already null and only opens the
        // database.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        boolean successful = false;
        try {
            for (Migration migration : toRun) {
                migration.seedData(this);
            }
            successful = true;
        } catch (Exception e) {
            // A failed seed is logged, not rethrown. The transaction then ends without being
            // marked successful, so no seed data is committed, and because the list was already
            // cleared the seeding is not retried.
            AppLogger.logException(e);
        }
        if (successful) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Runs seeding left by an earlier open. Seeding queued by onCreate or onUpgrade during
        // this call's own super call waits for the next getter call.
        runPendingMigrations();
        return enableWriteAheadLogging(super.getReadableDatabase());
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        runPendingMigrations();
        return enableWriteAheadLogging(super.getWritableDatabase());
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database gets only the initial schema migration, whatever the version count.
        // SQLiteOpenHelper then records the current version, so the later migrations never run on
        // it.
        pendingMigrations = new ArrayList<>();
        Migration initialSchemaMigration = new InitialSchemaMigration(context);
        pendingMigrations.add(initialSchemaMigration);
        db.beginTransaction();
        boolean successful = false;
        try {
            for (Migration migration : pendingMigrations) {
                migration.applySchema(db);
            }
            successful = true;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        if (successful) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        pendingMigrations = new ArrayList<>();
        db.beginTransaction();
        try {
            // Steps one version at a time. From 3 to 5 it applies the migrations for 3 and then 4,
            // and queues both in that order for seeding.
            while (oldVersion < newVersion) {
                Migration nextMigration = MigrationFactory.forVersion(oldVersion, context);
                if (nextMigration == null) {
                    throw new Exception("Migration from version " + oldVersion + " not found.");
                }
                pendingMigrations.add(nextMigration);
                nextMigration.applySchema(db);
                oldVersion++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.logException(e);
            // Nothing is seeded after a failed upgrade. The IllegalStateException reaches the
            // getter's caller, and finally ends the transaction without marking it successful.
            pendingMigrations = null;
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }
}
