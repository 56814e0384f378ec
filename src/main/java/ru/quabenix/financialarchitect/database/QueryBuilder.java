/*
 * Builds SQL over one table on top of the clauses kept by QueryBuilder3, runs it through the
 * shared AppDatabaseHelper, and tells content observers which tables changed. Reads assemble a
 * SELECT from the superclass's columns, joins, selection, grouping, order and limit, and bind raw
 * args ahead of selection args. Inserts, updates and deletes notify the table's URI plus the
 * statistics and init-sync URIs. runInTransaction wraps a block in one transaction and uses a
 * per-thread set to hold notifications back until it commits.
 */
package ru.quabenix.financialarchitect.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.quabenix.financialarchitect.common.functional.ThrowingRunnable;
import ru.quabenix.financialarchitect.loader.UriChangeObserver;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

public class QueryBuilder<T extends QueryBuilder<T>> extends QueryBuilder3<T> {
    protected Context context;
    protected String table;

    /**
     * The table name goes into extraColumns, so getUris yields the table's own URI along with any
     * names added there later.
     */
    public QueryBuilder(Context context, String table) {
        this.context = context;
        this.table = table;
        extraColumns.add(table);
    }

    /**
     * Appends the table name to a fixed provider base. The same name gives an equal Uri, which
     * lets the pending set drop repeats.
     */
    protected static Uri contentUri(String table) {
        return Uri.parse("content://com.example.financialarchitect.provider/" + table);
    }

    // keeps only the entries of newValues that differ from oldValues
    public static ContentValues diff(ContentValues oldValues, ContentValues newValues) {
        ContentValues diff = new ContentValues(newValues);
        for (Map.Entry<String, Object> item : oldValues.valueSet()) {
            String field = item.getKey();
            if (!newValues.containsKey(field)) {
                continue;
            }
            // A field is kept when exactly one side is null, or when both are non-null with
            // different string forms. Long 1 and String "1" count as equal. Example: old {a=1,
            // b=2} and new {a=1, b=3, c=4} give {b=3, c=4}; keys found only in oldValues never
            // appear.
            if (newValues.get(field) == null != (oldValues.get(field) == null) ||
                    newValues.get(field) != null && !oldValues.getAsString(field).equals(newValues.getAsString(field))) {
                continue;
            }
            diff.remove(field);
        }
        return diff;
    }

    /**
     * Copies the cursor's current row, so the caller must have moved the cursor onto a row first.
     * Each value keeps the type the cursor reports, and when two columns share a name the later
     * one wins.
     */
    public static ContentValues fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int i = 0, cnt = cursor.getColumnNames().length; i < cnt; i++) {
            String columnName = cursor.getColumnNames()[i];
            int type = cursor.getType(i);
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(columnName);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(columnName, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(columnName, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values.put(columnName, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(columnName, cursor.getBlob(i));
                    break;
            }
        }
        return values;
    }

    public static void runInTransaction(Context context, ThrowingRunnable action) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
        // If this thread is already in a transaction, the action runs directly. When that outer
        // transaction came from runInTransaction, these notifications join its pending set and
        // wait for the outermost commit.
        if (db.inTransaction()) {
            action.run();
            return;
        }

        TransactionManager.beginTransaction(db);
        // The LinkedHashSet keeps each URI once, in the order it first changed, so a table touched
        // by many writes is told only once.
        pendingUris.set(new LinkedHashSet<>());
        try {
            action.run();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // On failure the collected notifications are dropped and the transaction ends without
            // setTransactionSuccessful, so observers hear of nothing uncommitted. The exception
            // then passes to the caller.
            pendingUris.remove();
            TransactionManager.endTransaction(db);
            throw e;
        }
        // The transaction ends before any notification is sent, so observers that reload see the
        // committed rows.
        Set<Uri> changed = pendingUris.get();
        pendingUris.remove();
        TransactionManager.endTransaction(db);
        for (Uri uri : changed) context.getContentResolver().notifyChange(uri, null);
    }

    // Inside runInTransaction the changes are told after the commit: an observer that reloads
    // earlier reads the rows before it (write-ahead logging) and is not told again.
    private static final ThreadLocal<Set<Uri>> pendingUris = new ThreadLocal<>();

    /**
     * pendingUris is per thread, so writes on other threads still notify at once while a
     * transaction runs on this one.
     */
    private static void notifyUri(Context context, Uri uri) {
        Set<Uri> pending = pendingUris.get();
        if (pending != null) pending.add(uri);
        else context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Every write that changes rows also signals the statistics and init-sync URIs.
     */
    private void notifyStatsChanged() {
        notifyUri(context, contentUri("statistics"));
        notifyUri(context, contentUri("init-sync"));
    }

    public static void notifyChanged(Context context, String ... tables) {
        for (String table : tables) {
            notifyUri(context, contentUri(table));
        }
    }

    public static <T extends QueryBuilder<T>> QueryBuilder<T> forTable(Context context, String table) {
        return new QueryBuilder<>(context, table);
    }

    /**
     * Each clause is appended in SQL order, and only when the superclass returns something for it.
     * Example: no columns, table t, selection "a = ?", order "b" and limit "1" give SELECT * FROM
     * t WHERE a = ? ORDER BY b LIMIT 1.
     */
    String buildQuery() {
        StringBuilder query = new StringBuilder("SELECT ");
        String cols;
        String[] columns = getColumns();
        cols = columns.length == 0 ? "*" : TextUtils.join(", ", columns);
        query.append(cols).append(" FROM ").append(table);
        String joins = getJoins();
        if (!joins.isEmpty()) {
            query.append(" ").append(joins);
        }
        String selection = getSelection();
        if (!selection.isEmpty()) {
            query.append(" WHERE ").append(selection);
        }
        String[] groupBy = getGroupBy();
        if (groupBy.length > 0) {
            query.append(" GROUP BY ").append(TextUtils.join(", ", groupBy));
        }
        String orderBy = getOrderBy();
        if (!orderBy.isEmpty()) {
            query.append(" ORDER BY ").append(orderBy);
        }
        String limit = getLimit();
        if (!limit.isEmpty()) {
            query.append(" LIMIT ").append(limit);
        }
        return query.toString();
    }

    /**
     * Does not call clearWhere as deleteById and updateById do, so any condition already set is
     * not cleared. The limit of 1 also stays set for later queries.
     */
    public T byId(long id) {
        whereEquals("_id", id).setLimit(1L);
        return (T)this;
    }

    public int delete2() throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        // Binds only the selection args, not the raw args getArgs puts in front, because delete
        // sends only the WHERE part.
        int num = AppDatabaseHelper.getInstance(context)
                .getWritableDatabase()
                .delete(table, getSelection(), getSelectionArgs());
        // Observers are told only when rows were removed, so a delete that matches nothing stays
        // silent.
        if (num > 0) {
            notifyTableChanged();
            notifyStatsChanged();
        }
        return num;
    }

    public int deleteById(long id) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        // Clearing first makes the id the whole condition, whatever was set on the builder before.
        clearWhere();
        return whereEquals("_id", id).delete2();
    }

    public boolean exists() {
        // Leaves the limit at 1 on the builder, so reusing it for a fuller query needs a new
        // limit.
        setLimit(1L);
        Cursor cursor = rawQuery2();
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public Cursor rawQuery2() {
        SQLiteDatabase readableDatabase = AppDatabaseHelper.getInstance(context).getReadableDatabase();
        String sql = buildQuery();
        String[] args = getArgs();
        return readableDatabase.rawQuery(sql, args);
    }

    public long firstLong() {
        Cursor cursor = rawQuery2();
        // Reads the first column of the first row. It returns 0 both when there is no row and when
        // the stored value is 0, so callers cannot tell the two apart.
        long result = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return result;
    }

    public Context getContext() {
        return context;
    }

    Set<Uri> getUris() {
        Set<Uri> uris = new HashSet<>();
        for (String column : extraColumns) {
            uris.add(contentUri(column));
        }
        return uris;
    }

    public String getTable() {
        return table;
    }

    public long insert(ContentValues values) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        SQLiteOpenHelper db = AppDatabaseHelper.getInstance(context);
        SQLiteDatabase writableDatabase = db.getWritableDatabase();
        // insertOrThrow throws SQLException instead of returning -1, so the notifications below
        // run only after a row was inserted.
        long newId = writableDatabase.insertOrThrow(table, null, values);
        notifyTableChanged();
        notifyStatsChanged();
        return newId;
    }

    protected void notifyTableChanged() {
        Uri uri = contentUri(table);
        notifyUri(context, uri);
    }

    /**
     * A null observer is allowed and registers nothing. The builder is returned for chaining.
     */
    public T forEachUri(UriChangeObserver observer) {
        if (observer != null) {
            for (Uri uri : getUris()) {
                observer.register(uri);
            }
        }
        return (T)this;
    }

    public int update2(ContentValues values) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        // As in delete2, only selection args are bound, and observers are told only when at least
        // one row changed.
        int num = AppDatabaseHelper.getInstance(context)
                .getWritableDatabase()
                .update(table, values, getSelection(), getSelectionArgs());
        if (num > 0) {
            notifyTableChanged();
            notifyStatsChanged();
        }
        return num;
    }

    public int updateById(long id, ContentValues values) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        clearWhere();
        return whereEquals("_id", id).update2(values);
    }

    /**
     * SQLite binds ? placeholders by position, so the raw args, which come first, must match
     * placeholders that appear before the WHERE clause.
     */
    String[] getArgs() {
        List<String> args = new ArrayList<>();
        String[] rawArgs = getRawArgs();
        if (rawArgs.length > 0) {
            Collections.addAll(args, rawArgs);
        }
        String[] filterArgs = getSelectionArgs();
        Collections.addAll(args, filterArgs);
        return args.toArray(new String[args.size()]);
    }
}
