/*
 * Moves rows of the currencies, accounts, categories, budgets, operations and credits tables to
 * and from JSON, with the remote side identifying rows by sync_id. Outgoing, getChangesBetween
 * turns rows stamped within a time window into JSON arrays, countChangesSince counts rows with no
 * sync_id, and assignSyncIds numbers those rows from ranges given in JSON. Incoming,
 * applyRemoteChanges inserts or updates rows matched by sync_id. Each JsonMapper converts one
 * table's cursor row to JSON and JSON back to ContentValues. Foreign keys are translated between
 * local _id and remote sync_id through per-table maps that are loaded lazily and kept on the
 * instance between calls.
 */
package ru.quabenix.financialarchitect.provider.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;

public class SyncDataModel {

    /**
     * Author id written into empty created_by, updated_by and deleted_by columns; replaced on
     * every assignSyncIds call and may be null, which turns author filling off.
     */
    private Long userId;
    private SQLiteDatabase db;
    /**
     * Remote ids of accounts already placed in the outgoing JSON during the current
     * getChangesBetween call, so operations do not add those accounts a second time.
     */
    private HashSet<Long> accountIds = new HashSet<>();
    /**
     * Per-table id caches, remote sync_id to local _id and the reverse; loadIdMaps always fills
     * both for a table, so a table has an entry in both maps or in neither.
     */
    private Map<TableDefinition, Map<Long, Long>> remoteToLocalIds = new HashMap<>();
    private Map<TableDefinition, Map<Long, Long>> localToRemoteIds = new HashMap<>();

    /**
     * Keeps already loaded maps in step after an insert. If the table's maps are not loaded yet,
     * nothing is stored; a later loadIdMaps still finds the new row because it reads from the
     * database.
     */
    private void rememberIds(TableDefinition table, long remote, long local) {
        Map<Long, Long> l2r = localToRemoteIds.get(table);
        if (null != l2r) l2r.put(local, remote);
        Map<Long, Long> r2l = remoteToLocalIds.get(table);
        if (null != r2l) r2l.put(remote, local);
    }

    public SyncDataModel(SQLiteOpenHelper openHelper) {
        this.db = openHelper.getWritableDatabase();
    }

    /**
     * Gives consecutive sync_ids to rows that have none and any timestamp at or before since,
     * using data[key].firstId and count. Example: firstId 100, count 3 and two rows gives them 100
     * and 101 and leaves count at 1. Four rows get 100 to 103, count ends at -1, and the method
     * throws after the loop.
     */
    private void assignSyncIdsToTable(String tableName, boolean hasUserInfo, JSONObject data, String key, long since) throws JSONException {
        // A missing key means no range was sent for this table, so its rows keep a null sync_id.
        if (!data.has(key)) return;

        JSONObject range = data.getJSONObject(key);
        String sinceSec = Long.toString(since);
        String[] params = {sinceSec, sinceSec, sinceSec};
        // setUserFields reads columns by position (create_time at 1, created_by at 2, up to
        // deleted_by at 6), so this list must keep its order. No ORDER BY is given, so ids follow
        // the order SQLite returns the rows.
        Cursor c = db.query(
                tableName,
                hasUserInfo ? new String[]{"_id", "create_time", "created_by", "update_time", "updated_by", "delete_time", "deleted_by"} : new String[]{"_id"},
                "sync_id IS NULL" + " AND ( create_time <= ? OR update_time <= ? OR delete_time <= ? ) ",
                params,
                null, null, null
        );
        // firstId and count are required inside the range object; getLong throws JSONException
        // when either is missing.
        long sync_id = range.getLong("firstId");
        long count = range.getLong("count");
        while (c.moveToNext()) {
            long id = c.getLong(0);
            // count is decremented before the update, so the check after the loop compares the
            // number of rows against the size of the range.
            count--;
            ContentValues cv = new ContentValues();
            cv.put("sync_id", sync_id);
            if (hasUserInfo) {
                setUserFields(c, cv);
            }
            // Updating by _id must change exactly one row; any other result aborts with a
            // JSONException.
            if (1 != db.update(
                    tableName,
                    cv,
                    "_id = ?",
                    new String[]{Long.toString(id)}
            ))
                throw new JSONException("not updated");
            // The next row gets the following id, so the range is used without gaps.
            sync_id++;
        }
        c.close();
        if (count < 0) throw new JSONException("too many updates");
    }

    /**
     * Adds the accounts with the given remote ids to dest's accounts array, appending when the
     * array already exists. The ids are joined straight into an IN list, so syncIds must not be
     * empty; collectChanges checks this before calling.
     */
    private void addAccountsBySyncIds(HashSet<Long> syncIds, JSONObject dest) throws JSONException {
        String where = "sync_id IN ( " + TextUtils.join(", ", syncIds) + ") ";
        Cursor c = db.query(
                TableDefinition.Accounts.getTableName(),
                TableDefinition.Accounts.getColumnNames(),
                where,
                null, null, null, null
        );
        // accountMapper.toJson reads by position (sync_id at 1, timestamps from 2, authors from 5,
        // own fields from 8), so Accounts.getColumnNames must return columns in that order.
        JsonMapper map = accountMapper();
        JSONArray array;
        if (dest.has("accounts")) {
            array = dest.getJSONArray("accounts");
        } else {
            array = new JSONArray();
        }
        try {
        while (c.moveToNext()) {
            JSONObject obj = map.toJson(c);
            array.put(obj);
        }
        } finally {
            c.close();
        }
        // Putting the array back is needed only when it was created here; for an existing array it
        // stores the same object again.
        dest.put("accounts", array);
    }

    /**
     * Writes each record of src[key] to the table, updating the row whose sync_id equals the
     * record's id or inserting a new row. wasEmpty skips the existence lookup because the table
     * was just cleared. A non-null table records the new row's ids so that records applied later
     * can resolve references to it.
     */
    private void applyRecords(String tableName, JSONObject src, String key, JsonMapper map, boolean wasEmpty, TableDefinition table) throws Exception {
        if (!src.has(key)) return;
        Log.d("SyncDataModel-log", "start applying array of " + tableName);
        JSONArray array = src.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            ContentValues values = map.toValues(json);
            // The record's id is its remote id. The mapper also stores it as sync_id, which is
            // what the lookup and the update match on.
            long remote_id = json.getLong("id");
            String[] where = {Long.toString(remote_id)};
            boolean exists;
            if (!wasEmpty) {
                // check if row exists
                Cursor c = db.query(
                        tableName,
                        new String[]{"sync_id"},
                        "sync_id = ?",
                        where,
                        null, null, null,
                        "1"
                );
                // The query stops at one row because only presence matters.
                exists = c.getCount() > 0;
                c.close();
            } else {
                exists = false;
            }
            Log.d("SyncDataModel-log", "check " + remote_id);
            if (exists) {
                // The update must change exactly one row, so two local rows that share this
                // sync_id also abort the whole apply.
                if (1 != db.update(tableName, values, "sync_id = ?", where)) {
                    throw new Exception("can not update record " + json.toString() + " ->" + values.toString());
                }
                Log.d("SyncDataModel-log", remote_id + " updated");
            } else {
                try {
                    // insertOrThrow raises on a failed insert instead of returning -1. The catch
                    // below wraps the failure with the record and its values.
                    long local_id = db.insertOrThrow(tableName, null, values);
                    if (null != table) rememberIds(table, remote_id, local_id);
                } catch (Exception e) {
                    throw new Exception("can not create record " + json.toString() + " ->" + values.toString(), e);
                }
                Log.d("SyncDataModel-log", remote_id + " created");
            }
        }
        Log.d("SyncDataModel-log", "done " + tableName);
    }

    private void clearSyncIds(String tableName) {
        ContentValues cv = new ContentValues();
        cv.putNull("sync_id");
        // A null where clause clears sync_id on every row of the table.
        db.update(tableName, cv, null, null);
    }

    /**
     * Fills an author column only when its timestamp is set and the author is still empty, and
     * only when userId is known. Example: create_time set, created_by null and update_time null
     * gives created_by = userId and nothing else.
     */
    private void setUserFields(Cursor c, ContentValues cv) {
        if (null == userId) return;
        if (!c.isNull(1) && c.isNull(2)) cv.put("created_by", userId);
        if (!c.isNull(3) && c.isNull(4)) cv.put("updated_by", userId);
        if (!c.isNull(5) && c.isNull(6)) cv.put("deleted_by", userId);
    }

    /**
     * Account rows: currency_id goes through toLocalId directly, while the credit-card limit and
     * category columns may be null in both directions.
     */
    private JsonMapper accountMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject source) throws JSONException {
                ContentValues values = new ContentValues();
                values.put("sync_id", source.getLong("id"));
                readTimestamps(values, source);
                readAuthors(values, source);
                values.put("position", source.getLong("position"));
                values.put("title", source.getString("title"));
                values.put("amount", source.getLong("amount"));
                values.put("type", source.getLong("type"));
                // toLocalId returns null for a currency with no local row, and that null is stored
                // in currency_id instead of raising.
                values.put("currency_id", toLocalId(TableDefinition.Currencies, source.getLong("currencyId")));
                values.put("closed", source.getInt("closed"));
                putNullableLong(values, "sync_amount", source, "syncAmount");
                putNullableLong(values, "credit_card_limit", source, "creditCardLimit");
                putLocalId(values, "credit_card_category_id", source, "creditCardCategoryId", TableDefinition.Categories);
                putLocalId(values, "credit_card_commission_category_id", source, "creditCardCommissionCategoryId", TableDefinition.Categories);
                return values;
            }

            @Override
            public JSONObject toJson(Cursor c) throws JSONException {
                JSONObject json = new JSONObject();
                // Cursor layout shared by the table mappers except credits: column 0 is not read,
                // sync_id at 1 becomes id, timestamps start at 2, authors at 5 and the table's own
                // fields at 8.
                json.put("id", c.getLong(1));
                writeTimestamps(json, c, 2);
                writeAuthors(json, c, 5);
                json.put("position", c.getLong(8));
                json.put("title", c.getString(9));
                json.put("amount", c.getLong(10));
                json.put("type", c.getLong(11));
                // If the currency has no sync_id, toRemoteId returns null and JSONObject.put with
                // null removes currencyId from the object.
                json.put("currencyId", toRemoteId(TableDefinition.Currencies, c.getLong(12)));
                json.put("closed", c.getInt(13));
                copyNullableLong(json, "syncAmount", c, 14);
                copyNullableLong(json, "creditCardLimit", c, 15);
                putRemoteId(json, "creditCardCategoryId", c, 16, TableDefinition.Categories, null);
                putRemoteId(json, "creditCardCommissionCategoryId", c, 17, TableDefinition.Categories, null);
                return json;
            }
        };
    }

    private JsonMapper budgetMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject source) throws JSONException {
                ContentValues values = new ContentValues();
                values.put("sync_id", source.getLong("id"));
                readTimestamps(values, source);
                readAuthors(values, source);
                values.put("amount", source.getLong("amount"));
                values.put("currency_id", toLocalId(TableDefinition.Currencies, source.getLong("currencyId")));
                putLocalId(values, "category_id", source, "categoryId", TableDefinition.Categories);
                return values;
            }

            @Override
            public JSONObject toJson(Cursor c) throws JSONException {
                JSONObject json = new JSONObject();
                json.put("id", c.getLong(1));
                writeTimestamps(json, c, 2);
                writeAuthors(json, c, 5);
                json.put("amount", c.getLong(8));
                json.put("currencyId", toRemoteId(TableDefinition.Currencies, c.getLong(9)));
                // Fallback 0L: a budget whose category has no sync_id and is not deleted sends
                // categoryId 0 instead of throwing.
                putRemoteId(json, "categoryId", c, 10, TableDefinition.Categories, 0L);
                return json;
            }
        };
    }

    /**
     * Sets only parent_id, in a second pass over categories that runs after every category row
     * exists. applyRecords never calls toJson, so its null return is not used there.
     */
    private JsonMapper categoryParentMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject source) throws JSONException {
                ContentValues values = new ContentValues();
                // A parent with no local row raises unless the record is deleted, in which case
                // parent_id becomes null.
                putLocalId(values, "parent_id", source, "parentId", TableDefinition.Categories);
                return values;
            }

            @Override
            public JSONObject toJson(Cursor c) {
                return null;
            }
        };
    }

    private JsonMapper categoryMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject source) throws JSONException {
                ContentValues values = new ContentValues();
                values.put("sync_id", source.getLong("id"));
                readTimestamps(values, source);
                readAuthors(values, source);
                values.put("position", source.getLong("position"));
                values.put("title", source.getString("title"));
                values.put("operation_type", source.getLong("operationType"));
                values.put("type", source.getLong("type"));
                // parent_id starts null because a parent may come later in the same array; the
                // categoryParentMapper pass fills it in.
                values.putNull("parent_id");
                return values;
            }

            @Override
            public JSONObject toJson(Cursor c) throws JSONException {
                JSONObject json = new JSONObject();
                json.put("id", c.getLong(1));
                writeTimestamps(json, c, 2);
                writeAuthors(json, c, 5);
                json.put("position", c.getLong(8));
                json.put("title", c.getString(9));
                json.put("operationType", c.getLong(10));
                json.put("type", c.getLong(11));
                putRemoteId(json, "parentId", c, 12, TableDefinition.Categories, null);
                return json;
            }
        };
    }

    /**
     * Credit rows use snake_case JSON keys and read timestamps and authors one by one. Their
     * cursor positions follow the column list passed in getChangesBetween: sync_id at 1, times at
     * 2 to 4, authors at 5 to 7, title at 8.
     */
    private JsonMapper creditMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject source) throws JSONException {
                ContentValues cv = new ContentValues();
                cv.put("sync_id", source.getLong("id"));
                // create_time is required. The other times and the authors may be null, and
                // putNullableLong handles those.
                cv.put("create_time", source.getLong("create_time"));
                putNullableLong(cv, "update_time", source, "update_time");
                putNullableLong(cv, "delete_time", source, "delete_time");
                putNullableLong(cv, "created_by", source, "created_by");
                putNullableLong(cv, "updated_by", source, "updated_by");
                putNullableLong(cv, "deleted_by", source, "deleted_by");
                cv.put("title", source.getString("title"));
                // currency_id goes through putLocalId here, so a missing currency is allowed for a
                // deleted credit, unlike accounts, budgets and operations.
                putLocalId(cv, "currency_id", source, "currency_id", TableDefinition.Currencies);
                putLocalId(cv, "category_id", source, "category_id", TableDefinition.Categories);
                putNullableLong(cv, "open_date", source, "open_date");
                putNullableLong(cv, "close_date", source, "close_date");
                putNullableLong(cv, "credit_sum", source, "credit_sum");
                putNullableLong(cv, "debt_sum", source, "debt_sum");
                putNullableLong(cv, "credit_cost", source, "credit_cost");
                putNullableLong(cv, "monthly_payment", source, "monthly_payment");
                putNullableLong(cv, "paid_sum", source, "paid_sum");
                putNullableLong(cv, "debt_remain", source, "debt_remain");
                return cv;
            }

            @Override
            public JSONObject toJson(Cursor source) throws JSONException {
                JSONObject json = new JSONObject();
                json.put("id", source.getLong(1));
                json.put("create_time", source.getLong(2));
                copyNullableLong(json, "update_time", source, 3);
                copyNullableLong(json, "delete_time", source, 4);
                copyNullableLong(json, "created_by", source, 5);
                copyNullableLong(json, "updated_by", source, 6);
                copyNullableLong(json, "deleted_by", source, 7);
                json.put("title", source.getString(8));
                putRemoteId(json, "currency_id", source, 9, TableDefinition.Currencies, null);
                putRemoteId(json, "category_id", source, 10, TableDefinition.Categories, null);
                copyNullableLong(json, "open_date", source, 11);
                copyNullableLong(json, "close_date", source, 12);
                copyNullableLong(json, "credit_sum", source, 13);
                copyNullableLong(json, "debt_sum", source, 14);
                copyNullableLong(json, "credit_cost", source, 15);
                copyNullableLong(json, "monthly_payment", source, 16);
                copyNullableLong(json, "paid_sum", source, 17);
                copyNullableLong(json, "debt_remain", source, 18);
                return json;
            }
        };
    }

    private JsonMapper currencyMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject source) throws JSONException {
                ContentValues values = new ContentValues();
                values.put("sync_id", source.getLong("id"));
                readTimestamps(values, source);
                readAuthors(values, source);
                values.put("position", source.getLong("position"));
                values.put("title", source.getString("title"));
                return values;
            }

            @Override
            public JSONObject toJson(Cursor c) throws JSONException {
                JSONObject json = new JSONObject();
                json.put("id", c.getLong(1));
                writeTimestamps(json, c, 2);
                writeAuthors(json, c, 5);
                json.put("position", c.getLong(8));
                json.put("title", c.getString(9));
                return json;
            }
        };
    }

    /**
     * Maps a remote id to the local _id, loading the table's maps on first use. Returns null when
     * no local row has that sync_id.
     */
    private Long toLocalId(TableDefinition table, Long remote_id) {
        if (!remoteToLocalIds.containsKey(table)) loadIdMaps(table);
        return remoteToLocalIds.get(table).get(remote_id);
    }

    private JsonMapper operationMapper() {
        return new JsonMapper() {
            @Override
            public ContentValues toValues(JSONObject source) throws JSONException {
                ContentValues values = new ContentValues();
                values.put("sync_id", source.getLong("id"));
                readTimestamps(values, source);
                readAuthors(values, source);
                values.put("type", source.getLong("type"));
                values.put("date", source.getLong("date"));
                values.put("amount", source.getLong("amount"));
                values.put("comment", source.getString("comment"));
                putLocalId(values, "category_id", source, "categoryId", TableDefinition.Categories);
                // accountId and currencyId must be present and non-null, because getLong throws
                // otherwise. Category, the to_ columns and toAmount may be null.
                values.put("account_id", toLocalId(TableDefinition.Accounts, source.getLong("accountId")));
                values.put("currency_id", toLocalId(TableDefinition.Currencies, source.getLong("currencyId")));
                putLocalId(values, "to_account_id", source, "toAccountId", TableDefinition.Accounts);
                putLocalId(values, "to_currency_id", source, "toCurrencyId", TableDefinition.Currencies);
                putNullableLong(values, "to_amount", source, "toAmount");
                return values;
            }

            @Override
            public JSONObject toJson(Cursor c) throws JSONException {
                JSONObject json = new JSONObject();
                json.put("id", c.getLong(1));
                writeTimestamps(json, c, 2);
                writeAuthors(json, c, 5);
                json.put("type", c.getLong(8));
                json.put("date", c.getLong(9));
                json.put("amount", c.getLong(10));
                json.put("comment", c.getString(11));
                putRemoteId(json, "categoryId", c, 12, TableDefinition.Categories, null);
                json.put("accountId", toRemoteId(TableDefinition.Accounts, c.getLong(13)));
                json.put("currencyId", toRemoteId(TableDefinition.Currencies, c.getLong(14)));
                putRemoteId(json, "toAccountId", c, 15, TableDefinition.Accounts, null);
                putRemoteId(json, "toCurrencyId", c, 16, TableDefinition.Currencies, null);
                copyNullableLong(json, "toAmount", c, 17);
                return json;
            }
        };
    }

    /**
     * Maps a local _id to its sync_id, loading the table's maps on first use. Returns null for
     * rows not yet given a sync_id.
     */
    private Long toRemoteId(TableDefinition table, Long local_id) {
        if (!localToRemoteIds.containsKey(table)) loadIdMaps(table);
        return localToRemoteIds.get(table).get(local_id);
    }

    /**
     * Reads _id and sync_id for every synced row of the table and replaces both of its maps. Rows
     * without sync_id are left out, so they resolve to null.
     */
    private void loadIdMaps(TableDefinition table) {
        Cursor c = db.query(
                table.getTableName(),
                new String[]{"_id", "sync_id"},
                "sync_id IS NOT NULL",
                null, null, null, null
        );
        Map<Long, Long> l2r = new HashMap<>(), r2l = new HashMap<>();
        while (c.moveToNext()) {
            Long l = c.getLong(0), r = c.getLong(1);
            r2l.put(r, l);
            l2r.put(l, r);
        }
        c.close();
        localToRemoteIds.put(table, l2r);
        remoteToLocalIds.put(table, r2l);
    }

    /**
     * Collects rows that have a sync_id and any timestamp between since and until (BETWEEN
     * includes both ends) into dest[name]. For accounts it records the ids it sends. For
     * operations it gathers the accounts they point to and appends any not already sent, so every
     * account an operation references is in the JSON. This depends on accounts being collected
     * before operations in the same call.
     */
    private void collectChanges(JSONObject dest, String name, String[] columns, String tableName, long since, long until, JsonMapper map) throws JSONException {
        String lower = Long.toString(since), upper = Long.toString(until);
        Cursor c = db.query(
                tableName,
                columns,
                "sync_id IS NOT NULL" + " AND ( create_time BETWEEN ? AND ? OR update_time BETWEEN ? AND ? OR delete_time BETWEEN ? AND ? ) ",
                new String[]{lower, upper, lower, upper, lower, upper},
                null, null, null
        );
        JSONArray array = new JSONArray();
        HashSet<Long> updatedAccounts = new HashSet<>();
        try {
        while (c.moveToNext()) {
            JSONObject json = map.toJson(c);
            if (name.equals("accounts") && json.has("id")) {
                accountIds.add(json.getLong("id"));
            } else if (name.equals("operations")) {
                // Both keys are checked for absence and for JSON null, since toRemoteId or
                // putRemoteId can leave either one out or set it to null.
                if (json.has("accountId") && !json.isNull("accountId")) {
                    updatedAccounts.add(json.getLong("accountId"));
                }
                if (json.has("toAccountId") && !json.isNull("toAccountId")) {
                    updatedAccounts.add(json.getLong("toAccountId"));
                }
            }
            array.put(json);
        }
        } finally {
            c.close();
        }
        // An empty result adds no key, so a missing key means that table had no changes in the
        // window.
        if (array.length() > 0)
            dest.put(name, array);
        // Example: operations refer to accounts 5 and 7 and accountIds already holds 5, so only 7
        // is queried and appended.
        updatedAccounts.removeAll(accountIds);
        if (!updatedAccounts.isEmpty())
            addAccountsBySyncIds(updatedAccounts, dest);
    }

    /**
     * Counts rows with no sync_id and any timestamp at or before since. It uses the same filter as
     * assignSyncIdsToTable, so for the same since each count equals the number of ids that call
     * would use.
     */
    private void countUnsynced(JSONObject dest, String name, String tableName, long since) throws JSONException {
        String lower = Long.toString(since);
        String[] params = {lower, lower, lower};
        Cursor c = db.query(
                tableName,
                new String[]{"COUNT(*)"},
                "sync_id IS NULL" + " AND ( create_time <= ? OR update_time <= ? OR delete_time <= ? ) ",
                params,
                null, null, null
        );
        long count = 0;
        if (c.moveToFirst()) {
            count = c.getLong(0);
        }
        c.close();
        // Zero counts add no key, so the result holds only tables that have unsynced rows.
        if (count > 0) dest.put(name, count);
    }

    /**
     * Stores the local id for json[field] in cv[name]. A null field gives null. An id with no
     * local row gives null when the record is deleted; when delete_time is null or absent the
     * method throws.
     */
    private void putLocalId(ContentValues cv, String name, JSONObject json, String field, TableDefinition table) throws JSONException {
        if (!json.isNull(field)) {
            Long id = toLocalId(table, json.getLong(field));
            if (null != id) {
                cv.put(name, id);
                return;
            } else if (json.isNull("delete_time")) {
                throw new JSONException("to cv bad field \"" + name + "\" = " + Long.toString(json.getLong(field)) + "for " + json.toString());
            }
        }
        cv.putNull(name);
    }

    /**
     * Writes the remote id for cursor column idx into json[field]. A local id with no sync_id
     * yields fallbackRemote when one is given and throws otherwise, unless the object already
     * holds a non-null delete_time, in which case the field is sent as JSON null. The check reads
     * json, so delete_time must be written before this call.
     */
    private void putRemoteId(JSONObject json, String field, Cursor c, int idx, TableDefinition table, Long fallbackRemote) throws JSONException {
        if (!c.isNull(idx)) {
            Long remote_id = toRemoteId(table, c.getLong(idx));
            if (null != remote_id) {
                json.put(field, remote_id);
                return;
            } else if (json.isNull("delete_time")) {
                if (null != fallbackRemote) {
                    json.put(field, fallbackRemote);
                    return;
                }
                throw new JSONException("to json bad field \"" + field + "\" = " + Long.toString(c.getLong(idx)) + " for " + json.toString());
            }
        }
        json.put(field, JSONObject.NULL);
    }

    /**
     * Processes currencies, accounts, categories, budgets, operations and credits in that order.
     * Author fields are filled only for tables with a created_by column, and credits always counts
     * as having one.
     */
    public void assignSyncIds(JSONObject data, long since, Long userId) throws JSONException {
        this.userId = userId;
        assignSyncIdsToTable(TableDefinition.Currencies.getTableName(), TableDefinition.Currencies.hasColumn("created_by"), data, "currencies", since);
        assignSyncIdsToTable(TableDefinition.Accounts.getTableName(), TableDefinition.Accounts.hasColumn("created_by"), data, "accounts", since);
        assignSyncIdsToTable(TableDefinition.Categories.getTableName(), TableDefinition.Categories.hasColumn("created_by"), data, "categories", since);
        assignSyncIdsToTable(TableDefinition.Budgets.getTableName(), TableDefinition.Budgets.hasColumn("created_by"), data, "budgets", since);
        assignSyncIdsToTable(TableDefinition.Operations.getTableName(), TableDefinition.Operations.hasColumn("created_by"), data, "operations", since);
        assignSyncIdsToTable("credits", true, data, "credits", since);
    }

    /**
     * After this, countChangesSince and assignSyncIds treat every row as unsynced again, subject
     * to their since filter.
     */
    public void clearAllSyncIds() {
        clearSyncIds(TableDefinition.Currencies.getTableName());
        clearSyncIds(TableDefinition.Accounts.getTableName());
        clearSyncIds(TableDefinition.Categories.getTableName());
        clearSyncIds(TableDefinition.Budgets.getTableName());
        clearSyncIds(TableDefinition.Operations.getTableName());
        clearSyncIds("credits");
    }

    /**
     * accountIds is reset first because collectChanges relies on it within this call, and accounts
     * are collected before operations so the operations step can skip accounts already sent.
     */
    public JSONObject getChangesBetween(long since, long until) throws JSONException {
        JSONObject json = new JSONObject();
        accountIds.clear();
        collectChanges(json, "currencies", TableDefinition.Currencies.getColumnNames(), TableDefinition.Currencies.getTableName(), since, until, currencyMapper());
        collectChanges(json, "accounts", TableDefinition.Accounts.getColumnNames(), TableDefinition.Accounts.getTableName(), since, until, accountMapper());
        collectChanges(json, "categories", TableDefinition.Categories.getColumnNames(), TableDefinition.Categories.getTableName(), since, until, categoryMapper());
        collectChanges(json, "budgets", TableDefinition.Budgets.getColumnNames(), TableDefinition.Budgets.getTableName(), since, until, budgetMapper());
        collectChanges(json, "operations", TableDefinition.Operations.getColumnNames(), TableDefinition.Operations.getTableName(), since, until, operationMapper());
        collectChanges(json, "credits", new String[]{"_id", "sync_id", "create_time", "update_time", "delete_time", "created_by", "updated_by", "deleted_by", "title", "currency_id", "category_id", "open_date", "close_date", "credit_sum", "debt_sum", "credit_cost", "monthly_payment", "paid_sum", "debt_remain"}, "credits", since, until, creditMapper());
        return json;
    }

    public JSONObject countChangesSince(long since) throws JSONException {
        JSONObject json = new JSONObject();
        countUnsynced(json, "currencies", TableDefinition.Currencies.getTableName(), since);
        countUnsynced(json, "accounts", TableDefinition.Accounts.getTableName(), since);
        countUnsynced(json, "categories", TableDefinition.Categories.getTableName(), since);
        countUnsynced(json, "budgets", TableDefinition.Budgets.getTableName(), since);
        countUnsynced(json, "operations", TableDefinition.Operations.getTableName(), since);
        countUnsynced(json, "credits", "credits", since);
        return json;
    }

    /**
     * Applies incoming records in reference order: currencies and categories before the accounts
     * that point to them, and accounts before budgets, operations and credits. isInitial clears
     * local data first and lets applyRecords insert without lookups. isTestMode applies accounts
     * only.
     */
    public void applyRemoteChanges(JSONObject responseData, boolean isInitial, boolean isTestMode) throws Exception {
        if (isInitial) {
            // Only SyncState is exempted from the drop; credits rows are deleted with a separate
            // call.
            AppDatabaseHelper.dropTablesExcept(db, TableDefinition.SyncState);
            db.delete("credits", null, null);
        }
        if (!isTestMode) {
            applyRecords(TableDefinition.Currencies.getTableName(), responseData, "currencies", currencyMapper(), isInitial, TableDefinition.Currencies);
            applyRecords(TableDefinition.Categories.getTableName(), responseData, "categories", categoryMapper(), isInitial, TableDefinition.Categories);
            // Runs after every category exists. wasEmpty is false so that the lookup finds each
            // row and updates its parent instead of inserting it again.
            applyRecords(TableDefinition.Categories.getTableName(), responseData, "categories", categoryParentMapper(), false, null);
        }
        applyRecords(TableDefinition.Accounts.getTableName(), responseData, "accounts", accountMapper(), isInitial, TableDefinition.Accounts);
        if (!isTestMode) {
            // A null table means ids of inserted budgets, operations and credits are not added to
            // already loaded maps.
            applyRecords(TableDefinition.Budgets.getTableName(), responseData, "budgets", budgetMapper(), isInitial, null);
            applyRecords(TableDefinition.Operations.getTableName(), responseData, "operations", operationMapper(), isInitial, null);
            applyRecords("credits", responseData, "credits", creditMapper(), isInitial, null);
        }
    }
}
