/*
 * Restores a backup JSON object into SQLite and adds credits to the restored data. Private
 * factories return JsonMapper instances whose toValues turn one JSON record into ContentValues for
 * currencies, accounts, categories, budgets, operations or credits. importJson clears the data and
 * inserts all six in one transaction. Positions are not recomputed afterwards, so the position
 * columns hold what each record's position key gave. Credit records use snake_case keys that equal
 * the column names, while the other records use camelCase keys.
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
import ru.quabenix.financialarchitect.provider.query.JsonMapper;

public class JsonImportV3 extends TableImporter {
    public JsonImportV3(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Account mapper. Besides the common fields, it requires a closed key.
     */
    private JsonMapper accountConverter() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject jsonObject) throws JSONException {
                ContentValues values = new ContentValues();

                // _id is the backup's own id, so references such as currency_id in budgets and
                // operations keep matching. For example, an account with id 3 stays _id 3.
                values.put("_id", jsonObject.getLong("id"));
                // sync_id is always null on import.
                values.putNull("sync_id");
                readTimestamps(values, jsonObject);
                readAuthors(values, jsonObject);
                values.put("position", jsonObject.getLong("position"));
                values.put("title", jsonObject.getString("title"));
                values.put("amount", jsonObject.getLong("amount"));
                values.put("type", jsonObject.getInt("type"));
                values.put("currency_id", jsonObject.getLong("currencyId"));
                // closed is read with getInt, so a record without it throws JSONException and the
                // entire import rolls back.
                values.put("closed", jsonObject.getInt("closed"));

                return values;
            }

            @Override
            public JSONObject toJson(Cursor cursor) {
                return null;
            }
        };
    }

    /**
     * Budget mapper. category_id is optional through putNullableLong, while amount and currencyId
     * are required.
     */
    private JsonMapper budgetConverter() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject jsonObject) throws JSONException {
                ContentValues values = new ContentValues();

                values.put("_id", jsonObject.getLong("id"));
                values.putNull("sync_id");
                readTimestamps(values, jsonObject);
                readAuthors(values, jsonObject);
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
     * Category mapper. parentId maps to parent_id via putNullableLong.
     */
    private JsonMapper categoryConverter() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject jsonObject) throws JSONException {
                ContentValues values = new ContentValues();

                values.put("_id", jsonObject.getLong("id"));
                values.putNull("sync_id");
                readTimestamps(values, jsonObject);
                readAuthors(values, jsonObject);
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
     * The credit mapper does not call readTimestamps or readAuthors; it fills the time and author
     * columns itself from snake_case keys identical to the column names.
     */
    private JsonMapper creditConverter() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject jsonObject) throws JSONException {
                ContentValues values = new ContentValues();

                // Unlike the other mappers, the id key here is "_id", matching the column.
                values.put("_id", jsonObject.getLong("_id"));
                values.putNull("sync_id");
                // create_time is the only timestamp read with getLong, so it must be present.
                // update_time and delete_time go through putNullableLong.
                values.put("create_time", jsonObject.getLong("create_time"));
                putNullableLong(values, "update_time", jsonObject, "update_time");
                putNullableLong(values, "delete_time", jsonObject, "delete_time");
                putNullableLong(values, "created_by", jsonObject, "created_by");
                putNullableLong(values, "updated_by", jsonObject, "updated_by");
                putNullableLong(values, "deleted_by", jsonObject, "deleted_by");
                // title is required via getString. Every other credit field goes through
                // putNullableLong, with the same name for key and column.
                values.put("title", jsonObject.getString("title"));
                putNullableLong(values, "currency_id", jsonObject, "currency_id");
                putNullableLong(values, "category_id", jsonObject, "category_id");
                putNullableLong(values, "open_date", jsonObject, "open_date");
                putNullableLong(values, "close_date", jsonObject, "close_date");
                putNullableLong(values, "credit_sum", jsonObject, "credit_sum");
                putNullableLong(values, "debt_sum", jsonObject, "debt_sum");
                putNullableLong(values, "credit_cost", jsonObject, "credit_cost");
                putNullableLong(values, "monthly_payment", jsonObject, "monthly_payment");
                putNullableLong(values, "paid_sum", jsonObject, "paid_sum");
                putNullableLong(values, "debt_remain", jsonObject, "debt_remain");

                return values;
            }

            @Override
            public JSONObject toJson(Cursor cursor) {
                return null;
            }
        };
    }

    /**
     * Currency mapper: id, timestamps, authors, position and title.
     */
    private JsonMapper currencyConverter() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject jsonObject) throws JSONException {
                ContentValues values = new ContentValues();

                values.put("_id", jsonObject.getLong("id"));
                values.putNull("sync_id");
                readTimestamps(values, jsonObject);
                readAuthors(values, jsonObject);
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
     * Operation mapper. accountId, currencyId, type, date, amount and comment are required, and
     * the category and to* fields go through putNullableLong.
     */
    private JsonMapper operationConverter() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject jsonObject) throws JSONException {
                ContentValues values = new ContentValues();

                values.put("_id", jsonObject.getLong("id"));
                values.putNull("sync_id");
                readTimestamps(values, jsonObject);
                readAuthors(values, jsonObject);
                values.put("type", jsonObject.getInt("type"));
                values.put("date", jsonObject.getLong("date"));
                values.put("amount", jsonObject.getLong("amount"));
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
        // One transaction covers the deletes and all six inserts.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            // SyncState and Partners are passed as the tables to keep. credits is then emptied by
            // an unfiltered delete before the new credit rows are inserted.
            AppDatabaseHelper.dropTablesExcept(db, TableDefinition.SyncState, TableDefinition.Partners);
            db.delete("credits", null, null);

            // Currencies come first and credits last. Rows referenced through currency_id,
            // account_id and category_id are therefore inserted before the records that name them.
            insertRows(db, TableDefinition.Currencies.getTableName(), jsonObject, "currencies", currencyConverter());
            insertRows(db, TableDefinition.Accounts.getTableName(), jsonObject, "accounts", accountConverter());
            insertRows(db, TableDefinition.Categories.getTableName(), jsonObject, "categories", categoryConverter());
            insertRows(db, TableDefinition.Budgets.getTableName(), jsonObject, "budgets", budgetConverter());
            insertRows(db, TableDefinition.Operations.getTableName(), jsonObject, "operations", operationConverter());
            // Credits use the literal table name "credits", the same table emptied above, and
            // their records are read under the "credits" key.
            insertRows(db, "credits", jsonObject, "credits", creditConverter());

            // Reached only when no step threw. endTransaction in finally then commits; otherwise
            // everything since beginTransaction rolls back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
