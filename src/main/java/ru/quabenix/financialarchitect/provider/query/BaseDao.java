package ru.quabenix.financialarchitect.provider.query;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;
import ru.quabenix.financialarchitect.auth.AuthService;

/**
 * Foundation of the data access layer: an open-helper handle, the shared
 * column names and timestamp/author stamping, plus a fluent query wrapper used
 * by concrete DAOs.
 *
 * <p>Two conventions apply to every DAO deriving from it:</p>
 * <ul>
 *     <li>when a table declares the {@code delete_time} column, rows are
 *         soft-deleted instead of removed, and reads exclude them by default;</li>
 *     <li>a null reference is written as SQL {@code NULL} - see
 *         {@link #putNullableLong}.</li>
 * </ul>
 *
 * <p>Queries are built through a nested {@link Query} that owns a SelectQuery
 * and applies the soft-delete filter lazily before execution, so callers can
 * keep appending WHERE clauses after creation.</p>
 */
public abstract class BaseDao {

    /**
     * -1 means the user ID has not been looked up yet. A null lookup result is cached and never
     * retried.
     */
    private Long cachedUserId;

    protected TableDefinition table;
    protected SQLiteOpenHelper openHelper;

    /** Name of the primary-key column; defaulted to {@code _id}. */
    protected String idColumn = "_id";

    protected String createTimeColumn = "create_time";
    protected String updateTimeColumn = "update_time";
    protected String deleteTimeColumn = "delete_time";

    protected String createdByColumn = "created_by";
    protected String updatedByColumn = "updated_by";
    protected String deletedByColumn = "deleted_by";

    protected BaseDao(SQLiteOpenHelper openHelper) {
        this.cachedUserId = -1L;
        this.openHelper = openHelper;
    }

    /**
     * Returns the current user id, looked up once; -1 marks "not looked up yet".
     */
    private Long resolveUserId() {
        if (null != cachedUserId && cachedUserId.equals(-1L)) {
            // openHelper must be an AppDatabaseHelper, or this cast throws ClassCastException.
            Context context = ((AppDatabaseHelper) openHelper).getContext();
            cachedUserId = AuthService.fetchUserId(context);
        }

        return cachedUserId;
    }

    /**
     * Stores {@code id} into {@code values} under {@code key}: a non-null
     * id is written as a plain long, a null id as an explicit SQL NULL.
     *
     * @param values destination
     * @param key    column name
     * @param id     identifier, or null
     */
    public static void putNullableLong(ContentValues values, String key, Long id) {
        if (null == id) {
            values.putNull(key);
        } else {
            values.put(key, id);
        }
    }

    private void stampDeleted(ContentValues values) {
        if (deleteTimeColumn != null) {
            values.put(deleteTimeColumn, new Date().getTime());
        }

        if (deletedByColumn != null && null != resolveUserId()) {
            values.put(deletedByColumn, resolveUserId());
        }
    }

    private void stampUpdated(ContentValues values) {
        // An update_time already present in values is kept; updated_by is always replaced when a
        // user ID exists.
        if (updateTimeColumn != null && !values.containsKey(updateTimeColumn)) {
            values.put(updateTimeColumn, new Date().getTime());
        }

        if (updatedByColumn != null && null != resolveUserId()) {
            values.put(updatedByColumn, resolveUserId());
        }
    }

    /**
     * Soft-deletes the row when the table supports it (stamps the delete-time
     * column and the actor); otherwise removes it outright.
     *
     * @param id row identifier
     * @return result of the underlying update or delete
     */
    public int deleteById(Long id) {
        // A null deleteTimeColumn means the table has no soft-delete support.
        if (deleteTimeColumn == null) {
            // no time-deletions support
            return hardDelete(id);
        }

        ContentValues values = new ContentValues();
        stampDeleted(values);

        // The soft delete goes through update, so update_time and updated_by are stamped as well.
        return update(id, values);
    }

    /**
     * Removes the row physically, ignoring the soft-delete contract.
     *
     * @param id row identifier
     * @return affected rows
     */
    public int hardDelete(Long id) {
        SQLiteDatabase writableDb = openHelper.getWritableDatabase();
        // id must not be null, since Long.toString unboxes it.
        return writableDb.delete(
                table.getTableName(),
                idColumn + " = ?", new String[]{Long.toString(id)}
        );
    }

    /**
     * Inserts a row, stamping create-time (when the values do not already
     * carry it) and author, when the columns exist.
     *
     * @param values column values; mutated in place
     * @return identifier of the inserted row
     */
    public long insert(ContentValues values) {
        if (createTimeColumn != null && !values.containsKey(createTimeColumn)) {
            // auto-mark create time
            values.put(createTimeColumn, new Date().getTime());
        }

        // created_by is always overwritten when a user ID is known; with no user, any
        // caller-supplied value stays.
        if (createdByColumn != null && null != resolveUserId()) {
            values.put(createdByColumn, resolveUserId());
        }

        SQLiteDatabase db = openHelper.getWritableDatabase();
        // insertOrThrow throws an SQLException rather than returning -1 when the insert fails.
        return db.insertOrThrow(table.getTableName(), null, values);
    }

    /**
     * Removes keys from {@code values} that would not change the current
     * database state.
     *
     * @param values values to update in the database
     * @param id     id of the row that should be updated
     * @return cursor pointing to the first row that matches {@code id}, or null
     *         when there is no such row
     */
    public Cursor trimUnchanged(ContentValues values, long id) {
        Query query = newQuery();
        query.whereId(id);

        // This read hides soft-deleted rows, so for such a row null is returned and nothing is
        // trimmed.
        Cursor data = query.fetchFirst();
        if (!data.moveToFirst()) {
            data.close();
            return null;
        }

        String[] columns = data.getColumnNames();
        for (String column : columns) {
            int index = data.getColumnIndex(column);

            // A null value is dropped only when the stored column is also NULL.
            if (null == values.get(column) && data.isNull(index)) {
                values.remove(column);
            } else if (null != values.get(column) && !data.isNull(index)) {
                // Values are compared as strings, so an Integer 5 matches a stored 5. Keys that
                // are not columns of the row are never removed.
                if (values.getAsString(column).equals(data.getString(index))) {
                    values.remove(column);
                }
            }
        }

        // The caller owns the returned cursor and must close it.
        return data;
    }

    /**
     * Returns a fresh query builder bound to {@link #table}.
     */
    public abstract BaseDao.Query newQuery();

    /**
     * Updates a row, first dropping the values equal to the stored ones. When
     * nothing is left to change, {@code -1} is returned (distinct from a
     * genuine 0-row update).
     *
     * @param id     row identifier
     * @param values new column values; mutated in place
     * @return affected rows, or -1 when nothing changed
     */
    public int update(Long id, ContentValues values) {
        return updateRow(id, values, true);
    }

    /**
     * Updates a row with the given values.
     *
     * @param id            row identifier
     * @param values        new column values; mutated in place
     * @param skipUnchanged when true, the values are first trimmed against the
     *                      stored state via {@link #trimUnchanged} and -1 is
     *                      returned if nothing is left
     * @return affected rows, or -1 when nothing changed
     */
    public int updateRow(Long id, ContentValues values, boolean skipUnchanged) {
        if (skipUnchanged) {
            Cursor stored = trimUnchanged(values, id);
            if (stored != null) {
                stored.close();
            }
            // When nothing is left to write, -1 is returned before stamping. If update_time were
            // stamped first, every update would look like a change.
            if (values.size() == 0) {
                return -1;
            }
        }

        // Stamping happens after trimming, so the timestamp and author never count as a change.
        stampUpdated(values);

        SQLiteDatabase writableDb = openHelper.getWritableDatabase();
        return writableDb.update(
                table.getTableName(),
                values,
                idColumn + " = ?", new String[]{Long.toString(id)}
        );
    }

    /**
     * Fluent wrapper over {@link SelectQuery} shared by all DAOs.
     *
     * <p>Calls can be chained freely. {@link #execute()} applies the
     * soft-delete filter just before creating a {@link Cursor}, so a query can
     * be handed to another caller before being run (by calling
     * {@link #getProvider()})</p>
     */
    public static class Query {

        protected SQLiteOpenHelper helper;
        protected BaseDao dao;
        protected SelectQuery provider;

        /**
         * filterDeleted is true from the constructor, so reads hide soft-deleted rows by default.
         */
        private boolean filterDeleted;
        private boolean deletedFilterApplied;

        /**
         * Creates a query builder.
         *
         * @param helper database helper
         * @param dao base dao - used to get name of the table
         * @param provider query that will be prepared for execution with
         *                 {@link SQLiteDatabase#rawQuery}
         */
        public Query(SQLiteOpenHelper helper, BaseDao dao, SelectQuery provider) {
            this.filterDeleted = true;
            this.deletedFilterApplied = false;
            this.helper = helper;
            this.dao = dao;
            this.provider = provider;
        }

        /**
         * Selects the column when it exists on the bound table and leaves the
         * query unchanged otherwise.
         *
         * @param column column name, optionally table-qualified
         * @param as alias of the selected column
         * @return the query builder
         */
        public Query selectIfColumn(String column, String as) {
            if (dao.table.hasColumn(column)) {
                provider.selectAs(column, as);
            }

            return this;
        }

        /**
         * Hides soft-deleted rows; applied at most once.
         *
         * @return the query builder
         */
        protected Query applyDeletedFilter() {
            // The flag stops execute from adding the same IS NULL clause again when the query runs
            // more than once.
            if (!deletedFilterApplied && this.filterDeleted) {
                if (dao.deleteTimeColumn != null) {
                    provider.andWhere(dao.deleteTimeColumn, "IS NULL");
                    deletedFilterApplied = true;
                }
            }

            return this;
        }

        /**
         * Executes prepared query and returns cursor with the result.
         *
         * @return cursor with query result
         */
        public Cursor fetch() {
            return execute();
        }

        /**
         * Restricts the query to the entry with the given ID.
         *
         * @return current query
         */
        public Query whereId(long id) {
            provider.andWhere(dao.idColumn, "=", id);
            return this;
        }

        /**
         * Searches entries by multiple IDs; an empty list adds no restriction.
         *
         * @param id list of IDs to be fetched
         * @return current query
         */
        public Query whereIdIn(List<Long> id) {
            // An empty list adds no restriction, so every row matches rather than none.
            if (id.size() == 0) {
                return this;
            } else if (id.size() == 1) {
                // A single ID uses "=" instead of IN.
                whereId(id.get(0));
                return this;
            } else {
                provider.whereIn(dao.idColumn, id);
            }

            return this;
        }

        /**
         * Selects particular columns, for use when only a few columns is needed.
         * When null is passed, the selection is cleared.
         *
         * @param columns set of columns that should be selected
         * @return not-executed query
         */
        public Query selectColumns(String... columns) {
            if (null == columns) {
                provider.clearSelect();
                return this;
            }

            // The selection is replaced, not extended. Each column goes through selectIfColumn, so
            // a subclass override also changes this method.
            provider.selectNew();

            for (String column : columns) {
                selectIfColumn(column, column);
            }

            return this;
        }

        /**
         * Creates a cursor using current query
         *
         * @return result cursor
         */
        protected Cursor execute() {
            applyDeletedFilter();

            String sql = provider.buildSql();
            String[] args = provider.getArgs();

            SQLiteDatabase readableDb = helper.getReadableDatabase();
            return readableDb.rawQuery(sql, args);
        }

        /**
         * Fetches the first column of the first entry
         *
         * @return value of the first entry or null
         */
        public Long firstId() {
            Cursor cursor = execute();
            // Null means no row matched; the value is read from the first selected column.
            Long result = cursor.moveToNext()
                    ? cursor.getLong(0) : null;
            cursor.close();
            return result;
        }

        /**
         * Returns an underlying provider of the query.
         *
         * @return underlying query provider
         */
        public SelectQuery getProvider() {
            return provider;
        }

        /**
         * Builds the query and fetches every identifier into a list.
         *
         * @return identifier list (possibly empty)
         */
        public List<Long> listIds() {
            // The selection is replaced by the ID column, and this stays on the query after the
            // call.
            selectColumns(dao.idColumn);
            List<Long> result = new ArrayList<>();

            Cursor cursor = execute();
            while (cursor.moveToNext()) result.add(cursor.getLong(0));
            cursor.close();

            return result;
        }

        /**
         * Caps the number of returned rows.
         *
         * @param count maximum number of rows
         * @return the query builder
         */
        public Query limit(int count) {
            provider.setLimit(count);
            return this;
        }

        /**
         * Executes the query limited to a single row.
         *
         * @return cursor over at most one row
         */
        public Cursor fetchFirst() {
            // The limit of 1 stays on the query for any later execution.
            provider.setLimit(1L);

            return execute();
        }

        /**
         * Applies the default ordering: by primary key.
         *
         * @return the query builder
         */
        public Query applyDefaultOrder() {
            // The order is ascending by primary key; subclasses may substitute their own order.
            provider.orderBy(true, dao.idColumn);
            return this;
        }
    }
}
