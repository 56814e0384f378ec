/*
 * Runs the JsonImportV2 import unchanged, except that finishImport does nothing, so no position
 * fill follows the inserts.
 */
package ru.quabenix.financialarchitect.provider.backup;

import android.database.sqlite.SQLiteOpenHelper;

public class JsonImportNoHooks extends JsonImportV2 {
    public JsonImportNoHooks(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    protected void finishImport() {
        // позиции после импорта не пересчитываются
    }
}
