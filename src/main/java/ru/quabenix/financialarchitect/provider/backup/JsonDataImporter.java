/*
 * Restores a JSON backup into the local SQLite database inside one transaction: it drops every
 * table except sync state and partners, empties credits, then inserts each backup array in turn.
 * Each private factory builds a JsonMapper whose toValues turns one backup object into
 * ContentValues for one table, and the inherited insertRows walks the matching array and inserts
 * one row per object. A JSONException from any required field ends the import before the
 * transaction is marked successful, so the whole restore rolls back.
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

public class JsonDataImporter extends TableImporter {

    public JsonDataImporter(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * Maps an account object: id, position, title, amount, type, currencyId and closed are
     * required camelCase keys copied to their snake_case columns, while the three credit-card
     * fields go through putNullableLong. A missing required key makes getLong, getInt or getString
     * throw JSONException.
     */
    private JsonMapper accountRowMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject json) throws JSONException {
                ContentValues values = new ContentValues();
                values.put("_id", json.getLong("id"));
                // sync_id is written as SQL NULL for every imported row, whatever the backup
                // object contains.
                values.putNull("sync_id");
                readTimestamps(values, json);
                readAuthors(values, json);
                values.put("position", json.getLong("position"));
                values.put("title", json.getString("title"));
                values.put("amount", json.getLong("amount"));
                values.put("type", json.getInt("type"));
                values.put("currency_id", json.getLong("currencyId"));
                values.put("closed", json.getInt("closed"));
                putNullableLong(values, "credit_card_limit", json, "creditCardLimit");
                putNullableLong(values, "credit_card_category_id", json, "creditCardCategoryId");
                putNullableLong(values, "credit_card_commission_category_id", json, "creditCardCommissionCategoryId");
                return values;
            }

            @Override
            public JSONObject toJson(Cursor cursor) {
                return null;
            }
        };
    }

    /**
     * Budget rows require id, amount and currencyId; categoryId goes through putNullableLong
     * instead of a throwing getter.
     */
    private JsonMapper budgetRowMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject json) throws JSONException {
                ContentValues values = new ContentValues();
                values.put("_id", json.getLong("id"));
                values.putNull("sync_id");
                readTimestamps(values, json);
                readAuthors(values, json);
                values.put("amount", json.getLong("amount"));
                values.put("currency_id", json.getLong("currencyId"));
                putNullableLong(values, "category_id", json, "categoryId");
                return values;
            }

            @Override
            public JSONObject toJson(Cursor cursor) {
                return null;
            }
        };
    }

    /**
     * Category rows require position, title, operationType and type; parentId goes through
     * putNullableLong, as the non-required ids do in the other mappers.
     */
    private JsonMapper categoryRowMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject json) throws JSONException {
                ContentValues values = new ContentValues();
                values.put("_id", json.getLong("id"));
                values.putNull("sync_id");
                readTimestamps(values, json);
                readAuthors(values, json);
                values.put("position", json.getLong("position"));
                values.put("title", json.getString("title"));
                values.put("operation_type", json.getInt("operationType"));
                values.put("type", json.getInt("type"));
                putNullableLong(values, "parent_id", json, "parentId");
                return values;
            }

            @Override
            public JSONObject toJson(Cursor cursor) {
                return null;
            }
        };
    }

    /**
     * Credit objects use the column names themselves as keys, including _id, so this mapper copies
     * timestamps and authors field by field instead of calling readTimestamps and readAuthors.
     * Only _id, create_time and title are read with throwing getters; every other column goes
     * through putNullableLong.
     */
    private JsonMapper creditRowMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject json) throws JSONException {
                ContentValues values = new ContentValues();
                values.put("_id", json.getLong("_id"));
                values.putNull("sync_id");
                values.put("create_time", json.getLong("create_time"));
                putNullableLong(values, "update_time", json, "update_time");
                putNullableLong(values, "delete_time", json, "delete_time");
                putNullableLong(values, "created_by", json, "created_by");
                putNullableLong(values, "updated_by", json, "updated_by");
                putNullableLong(values, "deleted_by", json, "deleted_by");
                values.put("title", json.getString("title"));
                putNullableLong(values, "currency_id", json, "currency_id");
                putNullableLong(values, "category_id", json, "category_id");
                putNullableLong(values, "open_date", json, "open_date");
                putNullableLong(values, "close_date", json, "close_date");
                putNullableLong(values, "credit_sum", json, "credit_sum");
                putNullableLong(values, "debt_sum", json, "debt_sum");
                putNullableLong(values, "credit_cost", json, "credit_cost");
                putNullableLong(values, "monthly_payment", json, "monthly_payment");
                putNullableLong(values, "paid_sum", json, "paid_sum");
                putNullableLong(values, "debt_remain", json, "debt_remain");
                return values;
            }

            @Override
            public JSONObject toJson(Cursor cursor) {
                return null;
            }
        };
    }

    /**
     * Currency rows carry only id, position and title beyond the shared sync, timestamp and author
     * columns.
     */
    private JsonMapper currencyRowMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject json) throws JSONException {
                ContentValues values = new ContentValues();
                values.put("_id", json.getLong("id"));
                values.putNull("sync_id");
                readTimestamps(values, json);
                readAuthors(values, json);
                values.put("position", json.getLong("position"));
                values.put("title", json.getString("title"));
                return values;
            }

            @Override
            public JSONObject toJson(Cursor cursor) {
                return null;
            }
        };
    }

    /**
     * Operation rows require type, date, amount, comment, accountId and currencyId; categoryId and
     * the three to* fields go through putNullableLong.
     */
    private JsonMapper operationRowMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject json) throws JSONException {
                ContentValues values = new ContentValues();
                values.put("_id", json.getLong("id"));
                values.putNull("sync_id");
                readTimestamps(values, json);
                readAuthors(values, json);
                values.put("type", json.getInt("type"));
                values.put("date", json.getLong("date"));
                values.put("amount", json.getLong("amount"));
                values.put("comment", json.getString("comment"));
                putNullableLong(values, "category_id", json, "categoryId");
                values.put("account_id", json.getLong("accountId"));
                values.put("currency_id", json.getLong("currencyId"));
                putNullableLong(values, "to_account_id", json, "toAccountId");
                putNullableLong(values, "to_currency_id", json, "toCurrencyId");
                putNullableLong(values, "to_amount", json, "toAmount");
                return values;
            }

            @Override
            public JSONObject toJson(Cursor cursor) {
                return null;
            }
        };
    }

    @Override
    public void importJson(JSONObject json) throws JSONException {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // The drops, the delete and all inserts share this transaction. For example, an account
        // object missing title makes getString throw, setTransactionSuccessful is skipped, and
        // endTransaction restores both the dropped tables and the currencies already inserted.
        database.beginTransaction();
        try {
            // Sync state and partners are kept, everything else is replaced by the imported data
            AppDatabaseHelper.dropTablesExcept(database,
                    TableDefinition.SyncState, TableDefinition.Partners
            );
            // A whole-table delete with no where clause, so after the last insert credits holds
            // only the rows from the backup.
            database.delete("credits", null, null);
            // Tables are filled so that referenced ids come first: currencies before accounts,
            // categories before budgets, and all three before operations and credits. An array
            // absent from the backup leaves its table empty.
            insertRows(database, TableDefinition.Currencies.getTableName(), json, "currencies", this.currencyRowMapper());
            insertRows(database, TableDefinition.Accounts.getTableName(), json, "accounts", this.accountRowMapper());
            insertRows(database, TableDefinition.Categories.getTableName(), json, "categories", this.categoryRowMapper());
            insertRows(database, TableDefinition.Budgets.getTableName(), json, "budgets", this.budgetRowMapper());
            insertRows(database, TableDefinition.Operations.getTableName(), json, "operations", this.operationRowMapper());
            insertRows(database, "credits", json, "credits", this.creditRowMapper());
            // Reached only when every insert returned without exception; without this call
            // endTransaction would discard the whole import.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
