/*
 * Base for backup importers: holds the SQLiteOpenHelper for subclasses and supplies insertRows,
 * which copies one named JSON array into one table.
 */
package ru.quabenix.financialarchitect.provider.backup;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quabenix.financialarchitect.provider.query.JsonMapper;

public abstract class TableImporter {

    protected final SQLiteOpenHelper dbHelper;

    TableImporter(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    protected abstract void importJson(JSONObject json) throws JSONException;

    /**
     * Does nothing when the array key is absent, and an empty array inserts nothing. Elements are
     * mapped by mapper.toValues and inserted one by one in array order; a non-object element makes
     * getJSONObject throw.
     */
    protected void insertRows(SQLiteDatabase db, String tableName, JSONObject json, String arrayName, JsonMapper mapper) throws JSONException {
        if (json.has(arrayName)) {
            JSONArray array = json.getJSONArray(arrayName);
            for (int i = 0; i < array.length(); i++) {
                ContentValues initialValues = mapper.toValues(array.getJSONObject(i));
                db.insert(tableName, null, initialValues);
            }
        }
    }
}
