/*
 * Restores a full backup from a JSON object into SQLite through the inherited dbHelper. Each
 * private factory returns a JsonMapper whose toValues maps one JSON record to ContentValues for
 * its table, using readTimestamps and readAuthors for the shared columns. importJson clears the
 * data inside one transaction and inserts currencies, accounts, categories, budgets and operations
 * in that order. It then calls finishImport before committing. finishImport is the protected step
 * that subclasses can override, and by default it recomputes currency, category and account
 * positions.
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

public class JsonImportV2 extends TableImporter {
    public JsonImportV2(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Mapper for account records, created as a fresh anonymous instance on each call.
     */
    private JsonMapper accountConverter() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject jsonObject) throws JSONException {
                ContentValues values = new ContentValues();

                // _id keeps the backup's id, so cross-references such as currency_id still match.
                // For example, a record with id 7 is inserted as _id 7.
                values.put("_id", jsonObject.getLong("id"));
                // sync_id is always stored as null, regardless of the backup.
                values.putNull("sync_id");
                readTimestamps(values, jsonObject);
                // readAuthors gets the same values and record right after readTimestamps, before
                // the entity-specific fields are added.
                readAuthors(values, jsonObject);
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
     * category_id is filled from categoryId through putNullableLong. amount and currencyId use
     * getLong, which throws JSONException if they are missing.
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
     * parent_id is taken from parentId through putNullableLong, like the other optional
     * references.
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
     * Currencies carry only id, timestamps, authors, position and title.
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
     * accountId, currencyId, type, date, amount and comment are required, because getLong, getInt
     * and getString throw JSONException on a missing key. The category and to* fields use
     * putNullableLong.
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
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            // The deletes run first. SyncState and Partners are the tables passed to keep, and
            // credits is emptied by a delete with no where clause, so none of its rows survive the
            // import.
            AppDatabaseHelper.dropTablesExcept(db, TableDefinition.SyncState, TableDefinition.Partners);
            db.delete("credits", null, null);

            // Currencies are inserted before the accounts, budgets and operations that point at
            // them via currency_id. Categories come before the budgets and operations that use
            // category_id.
            insertRows(db, TableDefinition.Currencies.getTableName(), jsonObject, "currencies", currencyConverter());
            insertRows(db, TableDefinition.Accounts.getTableName(), jsonObject, "accounts", accountConverter());
            insertRows(db, TableDefinition.Categories.getTableName(), jsonObject, "categories", categoryConverter());
            insertRows(db, TableDefinition.Budgets.getTableName(), jsonObject, "budgets", budgetConverter());
            insertRows(db, TableDefinition.Operations.getTableName(), jsonObject, "operations", operationConverter());

            // Runs inside the transaction, after all inserts and before success is marked, so an
            // exception from an override rolls back the whole import.
            finishImport();

            // Reached only when nothing above threw. endTransaction in finally then commits;
            // otherwise it rolls back every delete and insert.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * This default hook passes dbHelper, not db, to the three position fills. Overriding it with
     * an empty body, as JsonImportNoHooks does, skips them and leaves the positions the mappers
     * wrote.
     */
    protected void finishImport() {
        FillPositionsMigration.fillCurrencyPositions(dbHelper);
        FillPositionsMigration.fillCategoryPositions(dbHelper);
        FillPositionsMigration.fillAccountPositions(dbHelper);
    }
}
