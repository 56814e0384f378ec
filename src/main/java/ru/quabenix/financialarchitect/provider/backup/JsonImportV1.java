/*
 * Restores a full backup from a JSON object into the SQLite database of the inherited dbHelper.
 * Five private factories each build a JsonMapper whose toValues turns one JSON record into
 * ContentValues for one table. importJson runs inside a single transaction: it clears the data,
 * hands each mapper to insertRows with its table and JSON key, and then recomputes currency,
 * category and account positions. In this format sync_id and the three author columns are always
 * written as null.
 */
package ru.quabenix.financialarchitect.provider.backup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;
import ru.quabenix.financialarchitect.migrations.FillPositionsMigration;
import ru.quabenix.financialarchitect.provider.query.JsonMapper;

public class JsonImportV1 extends TableImporter {
    public JsonImportV1(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Builds the mapper for account records, as a new anonymous instance on each call.
     */
    private JsonMapper accountConverter() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject jsonObject) throws JSONException {
                ContentValues values = new ContentValues();

                // The backup's "id" becomes _id as is, so references such as currency_id in other
                // records still point at the same rows after restore. For example, {"id": 7,
                // "currencyId": 2} gives _id 7 and currency_id 2.
                values.put("_id", jsonObject.getLong("id"));
                // sync_id is always stored as null, whatever the backup holds.
                values.putNull("sync_id");
                readTimestamps(values, jsonObject);
                values.putNull("created_by");
                values.putNull("updated_by");
                values.putNull("deleted_by");
                // getLong and getInt throw JSONException when a key is absent or not numeric. That
                // aborts importJson, and its transaction rolls back.
                values.put("position", jsonObject.getLong("position"));
                values.put("title", jsonObject.getString("title"));
                values.put("amount", jsonObject.getLong("amount"));
                values.put("type", jsonObject.getInt("type"));
                values.put("currency_id", jsonObject.getLong("currencyId"));

                return values;
            }

            @Override
            public JSONObject toJson(Cursor cursor) {
                return null;
            }
        };
    }

    /**
     * Budgets have no position or title. category_id is the one reference passed to
     * putNullableLong instead of getLong, which maps the camelCase key to the snake_case column.
     */
    private JsonMapper budgetConverter() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject jsonObject) throws JSONException {
                ContentValues values = new ContentValues();

                values.put("_id", jsonObject.getLong("id"));
                values.putNull("sync_id");
                readTimestamps(values, jsonObject);
                values.putNull("created_by");
                values.putNull("updated_by");
                values.putNull("deleted_by");
                values.put("amount", jsonObject.getLong("amount"));
                values.put("currency_id", jsonObject.getLong("currencyId"));
                putNullableLong(values, "category_id", jsonObject, "categoryId");

                return values;
            }

            @Override
            public JSONObject toJson(Cursor cursor) {
                return null;
            }
        };
    }

    /**
     * Categories store operationType and type as ints, plus an optional parentId as parent_id.
     */
    private JsonMapper categoryConverter() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject jsonObject) throws JSONException {
                ContentValues values = new ContentValues();

                values.put("_id", jsonObject.getLong("id"));
                values.putNull("sync_id");
                readTimestamps(values, jsonObject);
                values.putNull("created_by");
                values.putNull("updated_by");
                values.putNull("deleted_by");
                values.put("position", jsonObject.getLong("position"));
                values.put("title", jsonObject.getString("title"));
                values.put("operation_type", jsonObject.getInt("operationType"));
                values.put("type", jsonObject.getInt("type"));
                putNullableLong(values, "parent_id", jsonObject, "parentId");

                return values;
            }

            @Override
            public JSONObject toJson(Cursor cursor) {
                return null;
            }
        };
    }

    /**
     * Currency records carry only id, timestamps, position and title.
     */
    private JsonMapper currencyConverter() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject jsonObject) throws JSONException {
                ContentValues values = new ContentValues();

                values.put("_id", jsonObject.getLong("id"));
                values.putNull("sync_id");
                readTimestamps(values, jsonObject);
                values.putNull("created_by");
                values.putNull("updated_by");
                values.putNull("deleted_by");
                values.put("position", jsonObject.getLong("position"));
                values.put("title", jsonObject.getString("title"));

                return values;
            }

            @Override
            public JSONObject toJson(Cursor cursor) {
                return null;
            }
        };
    }

    /**
     * accountId and currencyId are read with getLong and so must be present. The category and to*
     * references go through putNullableLong.
     */
    private JsonMapper operationConverter() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject jsonObject) throws JSONException {
                ContentValues values = new ContentValues();

                values.put("_id", jsonObject.getLong("id"));
                values.putNull("sync_id");
                readTimestamps(values, jsonObject);
                values.putNull("created_by");
                values.putNull("updated_by");
                values.putNull("deleted_by");
                values.put("type", jsonObject.getInt("type"));
                values.put("date", jsonObject.getLong("date"));
                values.put("amount", jsonObject.getLong("amount"));
                // getString throws JSONException when comment is absent, so every operation record
                // needs that key.
                values.put("comment", jsonObject.getString("comment"));
                putNullableLong(values, "category_id", jsonObject, "categoryId");
                values.put("account_id", jsonObject.getLong("accountId"));
                values.put("currency_id", jsonObject.getLong("currencyId"));
                putNullableLong(values, "to_account_id", jsonObject, "toAccountId");
                putNullableLong(values, "to_currency_id", jsonObject, "toCurrencyId");
                putNullableLong(values, "to_amount", jsonObject, "toAmount");

                return values;
            }

            @Override
            public JSONObject toJson(Cursor cursor) {
                return null;
            }
        };
    }

    @Override
    public void importJson(JSONObject jsonObject) throws JSONException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            // SyncState and Partners are passed as the tables to keep. credits is then emptied by
            // a delete with no where clause, which removes every row.
            AppDatabaseHelper.dropTablesExcept(db, TableDefinition.SyncState, TableDefinition.Partners);
            db.delete("credits", null, null);

            // Currencies go first, then accounts and categories. This way the rows that budgets
            // and operations name through currency_id, account_id and category_id are already
            // inserted when those follow.
            insertRows(db, TableDefinition.Currencies.getTableName(), jsonObject, "currencies", currencyConverter());
            insertRows(db, TableDefinition.Accounts.getTableName(), jsonObject, "accounts", accountConverter());
            insertRows(db, TableDefinition.Categories.getTableName(), jsonObject, "categories", categoryConverter());
            insertRows(db, TableDefinition.Budgets.getTableName(), jsonObject, "budgets", budgetConverter());
            insertRows(db, TableDefinition.Operations.getTableName(), jsonObject, "operations", operationConverter());

            // Runs only after all five tables are filled, and receives the helper rather than the
            // open db.
            FillPositionsMigration.fillCurrencyPositions(dbHelper);
            FillPositionsMigration.fillCategoryPositions(dbHelper);
            FillPositionsMigration.fillAccountPositions(dbHelper);

            // Success is marked only after every step, so endTransaction commits. If anything
            // throws first, the finally block ends the transaction unmarked and all deletes and
            // inserts roll back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
