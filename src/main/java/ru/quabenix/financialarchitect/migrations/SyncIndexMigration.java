/*
 * Adds a unique sync_id index to the five tables named through TableDefinition and to the credits
 * table. It uses the same index names as InitialSchemaMigration, so IF NOT EXISTS skips indexes
 * that already exist.
 */
package ru.quabenix.financialarchitect.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;

class SyncIndexMigration extends Migration {

    SyncIndexMigration(Context context) {
        super(context);
    }

    /**
     * Building the index fails if the table already holds two rows with the same non-null sync_id.
     * An existing index with the same name is left as it is.
     */
    private void createSyncIndex(SQLiteDatabase db, String tableName) {
        StringBuilder sb = new StringBuilder()
                .append("CREATE UNIQUE INDEX IF NOT EXISTS ")
                .append("UK_" + tableName + "_sync_id")
                .append(" ON " + tableName + " (sync_id)");

        db.execSQL(sb.toString());
    }

    @Override
    public void applySchema(SQLiteDatabase db) {
        createSyncIndex(db, TableDefinition.Currencies.getTableName());
        createSyncIndex(db, TableDefinition.Accounts.getTableName());
        createSyncIndex(db, TableDefinition.Categories.getTableName());
        createSyncIndex(db, TableDefinition.Budgets.getTableName());
        createSyncIndex(db, TableDefinition.Operations.getTableName());
        // credits is named directly, and that table must exist when this step runs.
        createSyncIndex(db, "credits");
    }
}
