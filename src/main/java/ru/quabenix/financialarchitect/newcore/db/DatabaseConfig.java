/*
 * Collects what a Room database builder needs from one Context: the lifecycle callback, the legacy
 * initializers that run when the database is first created, and the versioned schema migrations
 * from 1 to 2 and from 2 to 3.
 */
package ru.quabenix.financialarchitect.newcore.db;

import android.content.Context;

import androidx.room.RoomDatabase;

import ru.quabenix.financialarchitect.newcore.db.migration2.MigrationV1ToV2;
import ru.quabenix.financialarchitect.newcore.db.migration2.MigrationV2ToV3;
import ru.quabenix.financialarchitect.newcore.db.migration.legacy.SmsDataMigration;
import ru.quabenix.financialarchitect.newcore.db.migration.legacy.SqliteMigration;
import ru.quabenix.financialarchitect.newcore.db.migration.legacy.SubscriptionDeviceMigration;

public class DatabaseConfig {
    private final Context context;

    public DatabaseConfig(final Context context) {
        this.context = context;
    }

    public RoomDatabase.Callback[] getCallbacks() {
        return new RoomDatabase.Callback[]{new DatabaseCallback(this)};
    }

    /**
     * The subscription device step comes before the SMS data step, so DatabaseCallback runs it
     * first on a new database.
     */
    public SqliteMigration[] getInitializers() {
        return new SqliteMigration[]{new SubscriptionDeviceMigration(context), new SmsDataMigration(context)};
    }

    /**
     * The chain covers versions 1 to 3 without a gap, so Room can step a version 1 database
     * through both migrations in turn.
     */
    public androidx.room.migration.Migration[] getMigrations() {
        return new androidx.room.migration.Migration[]{new MigrationV1ToV2(context), new MigrationV2ToV3(context)};
    }
}
