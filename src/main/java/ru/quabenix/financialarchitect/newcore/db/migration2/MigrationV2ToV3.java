/*
 * Room migration from version 2 to 3 that adds a category_type column to category recognition
 * rules.
 */
package ru.quabenix.financialarchitect.newcore.db.migration2;

import android.content.Context;

public final class MigrationV2ToV3 extends androidx.room.migration.Migration {
    public MigrationV2ToV3(final Context context) {
        super(2, 3);
    }

    @Override
    public void migrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // A NOT NULL column needs DEFAULT 0 so that existing rows get a value.
        db.execSQL("ALTER TABLE category_recognition_rule ADD COLUMN category_type INTEGER NOT NULL DEFAULT 0;");
    }
}
