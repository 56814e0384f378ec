/*
 * Adds an sms_id column to sms_operations with default 0, then sets it to each row's _id, so a row
 * with _id 12 ends up with sms_id 12.
 */
package ru.quabenix.financialarchitect.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class AddSmsIdMigration extends Migration {

    AddSmsIdMigration(final Context context) {
        super(context);
    }

    @Override
    public void applySchema(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " +
                "sms_operations" + " ADD COLUMN " +
                "sms_id" + " INTEGER NOT NULL DEFAULT 0;"
        );
        db.execSQL("UPDATE sms_operations SET sms_id = _id;");
    }

}
