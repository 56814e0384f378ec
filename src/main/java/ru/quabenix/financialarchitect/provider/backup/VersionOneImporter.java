/*
 * Restores the oldest backup format, whose rows lack timestamps, authors and positions, by
 * replacing table contents inside one transaction. importJson clears existing data, then for each
 * array uses a JsonMapper that turns one JSON row into ContentValues and fills the missing
 * columns. sync_id and the author columns are set null, both times take one construction-time
 * value, and position is copied from the id. After inserting it runs the budget, parent-id and
 * position helpers on the new data.
 */
package ru.quabenix.financialarchitect.provider.backup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;
import ru.quabenix.financialarchitect.migrations.FillPositionsMigration;
import ru.quabenix.financialarchitect.migrations.RebuildSchemaMigration;
import ru.quabenix.financialarchitect.provider.query.BudgetProvider;
import ru.quabenix.financialarchitect.provider.query.JsonMapper;

public class VersionOneImporter extends TableImporter {
    /**
     * Captured once in the constructor, so every row imported by one instance gets the same create
     * and update time, in epoch milliseconds.
     */
    private final Long createTime;

    public VersionOneImporter(SQLiteOpenHelper dbHelper) {
        super(dbHelper);

        createTime = new Date().getTime();
    }

    /**
     * Account rows get type 0 for every account, and no type is read from the JSON. id, title,
     * amount and currencyId must be present or getLong/getString throws JSONException.
     */
    private JsonMapper accountValues() {
        return new JsonMapper() {
            @Override
            public JSONObject toJson(Cursor cur) { return null; }

            @Override
            public ContentValues toValues(JSONObject json) throws JSONException {
                ContentValues cv = new ContentValues();

                cv.put("_id", json.getLong("id"));
                cv.putNull("sync_id");

                cv.put("create_time", createTime);
                cv.put("update_time", createTime);
                cv.putNull("delete_time");
                cv.putNull("created_by");
                cv.putNull("updated_by");
                cv.putNull("deleted_by");

                // Position starts as the id, e.g. account 3 gets position 3; the position helpers
                // run after all inserts in importJson.
                cv.put("position", json.getLong("id"));
                cv.put("title", json.getString("title"));
                cv.put("amount", json.getLong("amount"));
                cv.put("type", 0);
                cv.put("currency_id", json.getLong("currencyId"));

                return cv;
            }
        };
    }

    /**
     * Budget rows copy amount and currency directly; categoryId goes through putNullableLong from
     * the base class.
     */
    private JsonMapper budgetValues() {
        return new JsonMapper() {
            @Override
            public JSONObject toJson(Cursor cur) { return null; }

            @Override
            public ContentValues toValues(JSONObject json) throws JSONException {
                ContentValues cv = new ContentValues();

                cv.put("_id", json.getLong("id"));
                cv.putNull("sync_id");

                cv.put("create_time", createTime);
                cv.put("update_time", createTime);
                cv.putNull("delete_time");
                cv.putNull("created_by");
                cv.putNull("updated_by");
                cv.putNull("deleted_by");

                cv.put("amount", json.getLong("amount"));
                cv.put("currency_id", json.getLong("currencyId"));
                putNullableLong(cv, "category_id", json, "categoryId");

                return cv;
            }
        };
    }

    /**
     * Category rows read operationType and type as ints and parentId through putNullableLong;
     * after all inserts, importJson calls RebuildSchemaMigration.fixParentIds.
     */
    private JsonMapper categoryValues() {
        return new JsonMapper() {
            @Override
            public JSONObject toJson(Cursor cur) { return null; }

            @Override
            public ContentValues toValues(JSONObject json) throws JSONException {
                ContentValues cv = new ContentValues();

                cv.put("_id", json.getLong("id"));
                cv.putNull("sync_id");

                cv.put("create_time", createTime);
                cv.put("update_time", createTime);
                cv.putNull("delete_time");
                cv.putNull("created_by");
                cv.putNull("updated_by");
                cv.putNull("deleted_by");

                cv.put("position", json.getLong("id"));
                cv.put("title", json.getString("title"));
                cv.put("operation_type", json.getInt("operationType"));
                cv.put("type", json.getInt("type"));
                putNullableLong(cv, "parent_id", json, "parentId");

                return cv;
            }
        };
    }

    /**
     * Currency rows hold only id, title and the filled-in bookkeeping columns, with position equal
     * to the id.
     */
    private JsonMapper currencyValues() {
        return new JsonMapper() {
            @Override
            public JSONObject toJson(Cursor cur) { return null; }

            @Override
            public ContentValues toValues(JSONObject json) throws JSONException {
                ContentValues cv = new ContentValues();

                cv.put("_id", json.getLong("id"));
                cv.putNull("sync_id");

                cv.put("create_time", createTime);
                cv.put("update_time", createTime);
                cv.putNull("delete_time");
                cv.putNull("created_by");
                cv.putNull("updated_by");
                cv.putNull("deleted_by");

                cv.put("position", json.getLong("id"));
                cv.put("title", json.getString("title"));

                return cv;
            }
        };
    }

    /**
     * Operation rows read every field with a plain getter, so each row needs type, date, amount,
     * comment, categoryId, accountId and currencyId; a missing one throws JSONException and aborts
     * the whole import.
     */
    private JsonMapper operationValues() {
        return new JsonMapper() {
            @Override
            public JSONObject toJson(Cursor cur) { return null; }

            @Override
            public ContentValues toValues(JSONObject json) throws JSONException {
                ContentValues cv = new ContentValues();

                cv.put("_id", json.getLong("id"));
                cv.putNull("sync_id");

                cv.put("create_time", createTime);
                cv.put("update_time", createTime);
                cv.putNull("delete_time");
                cv.putNull("created_by");
                cv.putNull("updated_by");
                cv.putNull("deleted_by");

                cv.put("type", json.getInt("type"));
                cv.put("date", json.getLong("date"));
                cv.put("amount", json.getLong("amount"));
                cv.put("comment", json.getString("comment"));
                cv.put("category_id", json.getLong("categoryId"));
                cv.put("account_id", json.getLong("accountId"));
                cv.put("currency_id", json.getLong("currencyId"));

                return cv;
            }
        };
    }

    @Override
    public void importJson(JSONObject json) throws JSONException {
        SQLiteDatabase dbLink = dbHelper.getWritableDatabase();

        // Everything below, including the clearing of old data, runs in one transaction. If any
        // step throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
        // back the work done on dbLink.
        dbLink.beginTransaction();

        try {
            // dropTablesExcept is given SyncState and Partners as the tables to keep; credits rows
            // are removed by a separate delete.
            AppDatabaseHelper.dropTablesExcept(dbLink, TableDefinition.SyncState, TableDefinition.Partners);
            dbLink.delete("credits", null, null);

            // Each call reads the named array from the data object and inserts one row per element
            // with the matching mapper.
            insertRows(dbLink, TableDefinition.Currencies.getTableName(), json, "currencies", currencyValues());
            insertRows(dbLink, TableDefinition.Accounts.getTableName(), json, "accounts", accountValues());
            insertRows(dbLink, TableDefinition.Categories.getTableName(), json, "categories", categoryValues());
            insertRows(dbLink, TableDefinition.Budgets.getTableName(), json, "budget", budgetValues());
            insertRows(dbLink, TableDefinition.Operations.getTableName(), json, "operations", operationValues());

            // These helpers are called after every insert so that they work on the imported rows,
            // and before the transaction is marked successful.
            new BudgetProvider(dbHelper).ensureBudgetRows();

            RebuildSchemaMigration.fixParentIds(dbHelper);

            FillPositionsMigration.fillCurrencyPositions(dbHelper);
            FillPositionsMigration.fillCategoryPositions(dbHelper);
            FillPositionsMigration.fillAccountPositions(dbHelper);

            dbLink.setTransactionSuccessful();
        } finally {
            dbLink.endTransaction();
        }
    }
}
