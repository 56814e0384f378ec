/*
 * Adds sms_id to sms_operations only when the table lacks it, then copies each row's _id into it.
 * Running against a table that already has the column changes nothing.
 */
package ru.quabenix.financialarchitect.migrations;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class AddSmsIdIfMissingMigration extends Migration {

    AddSmsIdIfMissingMigration(final Context context) {
        super(context);
    }

    private boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null);
        while (cursor.moveToNext()) {
            if (column.equals(cursor.getString(1))) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    @Override
    public void applySchema(SQLiteDatabase db) {
        if (!hasColumn(db, "sms_operations", "sms_id")) {
            db.execSQL("ALTER TABLE " +
                    "sms_operations" + " ADD COLUMN " +
                    "sms_id" + " INTEGER NOT NULL DEFAULT 0;"
            );
            db.execSQL("UPDATE sms_operations SET sms_id = _id;");
        }
    }
}
