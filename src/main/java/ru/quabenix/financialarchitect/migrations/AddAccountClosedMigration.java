/*
 * Adds a closed column to accounts as an integer that cannot be null. Existing rows get 0 through
 * the column default, which SQLite requires when adding a NOT NULL column.
 */
package ru.quabenix.financialarchitect.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class AddAccountClosedMigration extends Migration {

    AddAccountClosedMigration(final Context context) {
        super(context);
    }

    @Override
    public void applySchema(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " +
                "accounts" + " ADD COLUMN " +
                "closed" + " INTEGER NOT NULL DEFAULT 0;"
        );
    }

}
