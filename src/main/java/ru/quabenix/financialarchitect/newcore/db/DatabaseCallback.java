/*
 * Room lifecycle callback that runs the config's initializer migrations when the database file is
 * first created, and turns on write-ahead logging each time the database is opened.
 */
package ru.quabenix.financialarchitect.newcore.db;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class DatabaseCallback extends RoomDatabase.Callback {
    private final DatabaseConfig owner;

    public DatabaseCallback(final DatabaseConfig owner) {
        this.owner = owner;
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        // Initializers run in array order, and getInitializers builds fresh instances on each
        // call.
        for (final var initializer : owner.getInitializers()) {
            initializer.migrate(db);
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        super.onOpen(db);
        // The check skips the enable call when logging is already on.
        if (!db.isWriteAheadLoggingEnabled()) {
            db.enableWriteAheadLogging();
        }
    }
}
