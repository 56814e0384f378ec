/*
 * Sets the position column of currencies, categories and accounts to each row's _id, so the
 * existing id order becomes the initial position order; for example, the row with _id 3 gets
 * position 3. seedData runs the three updates only when no currency has a sync_id. The static fill
 * methods each get a writable database from the helper and can also be called on their own.
 */
package ru.quabenix.financialarchitect.migrations;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;

public class FillPositionsMigration extends Migration {

    FillPositionsMigration(final Context context) {
        super(context);
    }

    public static void fillCurrencyPositions(SQLiteOpenHelper helper) {
        helper.getWritableDatabase().execSQL("UPDATE currencies SET position = _id");
    }

    public static void fillCategoryPositions(SQLiteOpenHelper helper) {
        helper.getWritableDatabase().execSQL("UPDATE categories SET position = _id");
    }

    public static void fillAccountPositions(SQLiteOpenHelper helper) {
        helper.getWritableDatabase().execSQL("UPDATE accounts SET position = _id");
    }

    @Override
    public void seedData(SQLiteOpenHelper helper) {
        // Positions are only filled when no synced currency exists yet.
        boolean existsSyncData = false;
        SQLiteDatabase db = helper.getReadableDatabase();

        // Limited to one row and one column, the query only tests whether any currency with a
        // sync_id exists.
        Cursor cursor = db.query(
                TableDefinition.Currencies.getTableName(),
                new String[]{"_id"},
                "sync_id IS NOT NULL",
                null, null, null, null,
                "1"
        );

        if (cursor.getCount() > 0) {
            existsSyncData = true;
        }
        cursor.close();

        if (!existsSyncData) {
            fillCurrencyPositions(helper);
            fillCategoryPositions(helper);
            fillAccountPositions(helper);
        }
    }
}
