/*
 * Reads the currencies, accounts, categories, budgets, operations and credits tables and turns
 * each into a JSON array of row objects under the table's key. dumpToJson opens a readable
 * database, and for each table appendTableRows queries every row with a given column list and
 * hands each cursor position to a table-specific JsonMapper. The mappers read cursor columns by
 * index, so their numbers depend on the order of the column array passed to the query. They only
 * serialize, and their toValues returns null. Tables with no rows are left out of the result.
 */
package ru.quabenix.financialarchitect.provider.backup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;
import ru.quabenix.financialarchitect.provider.query.JsonMapper;

public class DatabaseDumper {
    private final SQLiteOpenHelper dbHelper;

    DatabaseDumper(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Queries all rows of tableName with no selection, grouping or ordering, and appends one
     * mapper object per row. The cursor is closed in finally, so a JSONException from the mapper
     * still releases it. When the table is empty the key is not added at all, so an empty accounts
     * table yields no "accounts" entry rather than an empty array, and readers must treat a
     * missing key as no rows.
     */
    private void appendTableRows(SQLiteDatabase dbLink, String[] columns, String tableName, JSONObject json, String jsonName, JsonMapper jsonMapper) throws JSONException {
        Cursor cur = dbLink.query(tableName, columns, null, null, null, null, null);

        JSONArray rows = new JSONArray();

        try {
            while (cur.moveToNext()) {
                rows.put(jsonMapper.toJson(cur));
            }
        } finally {
            cur.close();
        }

        if (rows.length() > 0) {
            json.put(jsonName, rows);
        }
    }

    /**
     * Account rows: column 0 is the id, indices 2 and 5 are the starting columns given to the
     * shared timestamp and author helpers, and 8 onward hold the account fields. The three
     * credit-card fields are copied with copyNullableLong rather than getLong.
     */
    private JsonMapper accountMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject json) { return null; }

            @Override
            public JSONObject toJson(Cursor cur) throws JSONException {
                JSONObject json = new JSONObject();

                json.put("id", cur.getLong(0));

                writeTimestamps(json, cur, 2);
                writeAuthors(json, cur, 5);

                json.put("position", cur.getLong(8));
                json.put("title", cur.getString(9));
                json.put("amount", cur.getLong(10));
                json.put("type", cur.getInt(11));
                json.put("currencyId", cur.getLong(12));
                json.put("closed", cur.getInt(13));
                copyNullableLong(json, "creditCardLimit", cur, 15);
                copyNullableLong(json, "creditCardCategoryId", cur, 16);
                copyNullableLong(json, "creditCardCommissionCategoryId", cur, 17);

                return json;
            }
        };
    }

    /**
     * Budget rows use the same id, timestamp and author layout as accounts, then amount at 8,
     * currency at 9 and an optional category at 10.
     */
    private JsonMapper budgetMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject json) { return null; }

            @Override
            public JSONObject toJson(Cursor cur) throws JSONException {
                JSONObject json = new JSONObject();

                json.put("id", cur.getLong(0));

                writeTimestamps(json, cur, 2);
                writeAuthors(json, cur, 5);

                json.put("amount", cur.getLong(8));
                json.put("currencyId", cur.getLong(9));

                copyNullableLong(json, "categoryId", cur, 10);

                return json;
            }
        };
    }

    /**
     * Category rows follow the shared layout, then position, title, operation type and type at 8
     * to 11, with parentId at 12 copied through copyNullableLong.
     */
    private JsonMapper categoryMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject json) { return null; }

            @Override
            public JSONObject toJson(Cursor cur) throws JSONException {
                JSONObject json = new JSONObject();

                json.put("id", cur.getLong(0));
                writeTimestamps(json, cur, 2);
                writeAuthors(json, cur, 5);
                json.put("position", cur.getLong(8));

                json.put("title", cur.getString(9));
                json.put("operationType", cur.getInt(10));
                json.put("type", cur.getLong(11));

                copyNullableLong(json, "parentId", cur, 12);

                return json;
            }
        };
    }

    /**
     * Credit rows keep their database column names as JSON keys, unlike the camelCase keys of the
     * other mappers, and read the timestamp and author columns one by one. Indices follow
     * creditColumns in dumpToJson: index 1, sync_id, is queried but not written, and only
     * create_time at 2 and title at 8 are read with plain getters.
     */
    private JsonMapper creditMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject json) { return null; }

            @Override
            public JSONObject toJson(Cursor cur) throws JSONException {
                JSONObject json = new JSONObject();

                json.put("_id", cur.getLong(0));
                json.put("create_time", cur.getLong(2));
                copyNullableLong(json, "update_time", cur, 3);
                copyNullableLong(json, "delete_time", cur, 4);
                copyNullableLong(json, "created_by", cur, 5);
                copyNullableLong(json, "updated_by", cur, 6);
                copyNullableLong(json, "deleted_by", cur, 7);
                json.put("title", cur.getString(8));
                copyNullableLong(json, "currency_id", cur, 9);
                copyNullableLong(json, "category_id", cur, 10);
                copyNullableLong(json, "open_date", cur, 11);
                copyNullableLong(json, "close_date", cur, 12);
                copyNullableLong(json, "credit_sum", cur, 13);
                copyNullableLong(json, "debt_sum", cur, 14);
                copyNullableLong(json, "credit_cost", cur, 15);
                copyNullableLong(json, "monthly_payment", cur, 16);
                copyNullableLong(json, "paid_sum", cur, 17);
                copyNullableLong(json, "debt_remain", cur, 18);

                return json;
            }
        };
    }

    /**
     * Currency rows carry only id, the shared timestamp and author fields, position at 8 and title
     * at 9.
     */
    private JsonMapper currencyMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject json) { return null; }

            @Override
            public JSONObject toJson(Cursor cur) throws JSONException {
                JSONObject json = new JSONObject();

                json.put("id", cur.getLong(0));

                writeTimestamps(json, cur, 2);
                writeAuthors(json, cur, 5);

                json.put("position", cur.getLong(8));
                json.put("title", cur.getString(9));

                return json;
            }
        };
    }

    /**
     * Operation rows: account and currency at 13 and 14 are always written, while category and the
     * three transfer target fields at 12 and 15 to 17 go through copyNullableLong.
     */
    private JsonMapper operationMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject json) { return null; }

            @Override
            public JSONObject toJson(Cursor cur) throws JSONException {
                JSONObject json = new JSONObject();

                json.put("id", cur.getLong(0));

                writeTimestamps(json, cur, 2);
                writeAuthors(json, cur, 5);

                json.put("type", cur.getInt(8));
                json.put("date", cur.getLong(9));
                json.put("amount", cur.getLong(10));
                json.put("comment", cur.getString(11));

                copyNullableLong(json, "categoryId", cur, 12);

                json.put("accountId", cur.getLong(13));
                json.put("currencyId", cur.getLong(14));

                copyNullableLong(json, "toAccountId", cur, 15);
                copyNullableLong(json, "toCurrencyId", cur, 16);
                copyNullableLong(json, "toAmount", cur, 17);

                return json;
            }
        };
    }

    public JSONObject dumpToJson() throws JSONException {
        JSONObject json = new JSONObject();

        // One readable database handle is shared by all six queries.
        SQLiteDatabase dbLink = dbHelper.getReadableDatabase();

        // Tables are dumped in this order, each under its own key; the column arrays come from
        // TableDefinition, so the mappers' indices must follow that definition's column order.
        appendTableRows(dbLink, TableDefinition.Currencies.getColumnNames(), TableDefinition.Currencies.getTableName(), json, "currencies", currencyMapper());
        appendTableRows(dbLink, TableDefinition.Accounts.getColumnNames(), TableDefinition.Accounts.getTableName(), json, "accounts", accountMapper());
        appendTableRows(dbLink, TableDefinition.Categories.getColumnNames(), TableDefinition.Categories.getTableName(), json, "categories", categoryMapper());
        appendTableRows(dbLink, TableDefinition.Budgets.getColumnNames(), TableDefinition.Budgets.getTableName(), json, "budgets", budgetMapper());
        appendTableRows(dbLink, TableDefinition.Operations.getColumnNames(), TableDefinition.Operations.getTableName(), json, "operations", operationMapper());

        // Credits have no TableDefinition here, so the column list is spelled out; its order fixes
        // the indices used by creditMapper, e.g. debt_remain is the nineteenth entry and is read
        // at index 18.
        String[] creditColumns = new String[] {
                "_id",
                "sync_id",
                "create_time",
                "update_time",
                "delete_time",
                "created_by",
                "updated_by",
                "deleted_by",
                "title",
                "currency_id",
                "category_id",
                "open_date",
                "close_date",
                "credit_sum",
                "debt_sum",
                "credit_cost",
                "monthly_payment",
                "paid_sum",
                "debt_remain"
        };

        appendTableRows(dbLink, creditColumns, "credits", json, "credits", creditMapper());

        return json;
    }
}
