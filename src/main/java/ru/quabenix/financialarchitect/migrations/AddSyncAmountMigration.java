/*
 * Adds a nullable integer sync_amount column to accounts; having no default, it reads as NULL for
 * every existing row.
 */
package ru.quabenix.financialarchitect.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class AddSyncAmountMigration extends Migration {

    AddSyncAmountMigration(final Context context) {
        super(context);
    }

    @Override
    public void applySchema(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " +
                "accounts" + " ADD COLUMN " +
                "sync_amount" + " INTEGER;"
        );
    }

}
