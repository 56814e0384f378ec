/*
 * Serves the app's data as a ContentProvider. Each request URI is matched to a code, and that code
 * selects a table handler that does the actual reading or writing. Deletes, inserts and updates
 * run inside a transaction on the writable database. A change notifies the request URI and any
 * URIs the handler chooses to notify. Query cursors watch their URI for changes. A failing delete,
 * insert, update or query is logged and comes back as 0 or null. A failure in getType is not
 * caught.
 */
package ru.quabenix.financialarchitect.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import dagger.android.AndroidInjection;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.provider.handlers.AccountHandler;
import ru.quabenix.financialarchitect.provider.handlers.BackupHandler;
import ru.quabenix.financialarchitect.provider.handlers.BaseHandler;
import ru.quabenix.financialarchitect.provider.handlers.BudgetHandler;
import ru.quabenix.financialarchitect.provider.handlers.CategoryTable;
import ru.quabenix.financialarchitect.provider.handlers.CurrencyTable;
import ru.quabenix.financialarchitect.provider.handlers.OperationTable;
import ru.quabenix.financialarchitect.provider.handlers.StatisticsTable;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;

public class Provider extends ContentProvider {
    private static final String AUTHORITY = "com.example.financialarchitect.provider";

    private static final int CURRENCIES = 1;
    private static final int CATEGORIES = 3;
    private static final int CATEGORIES_ID = 4;
    private static final int POSSIBLE_PARENTS = 5;
    private static final int POSSIBLE_PARENTS_FOR_ID = 6;
    private static final int ACCOUNTS = 8;
    private static final int BUDGETS_ID = 10;
    private static final int BUDGETS = 11;
    private static final int OPERATIONS = 12;
    private static final int STATISTICS = 16;
    private static final int STATISTICS_BY_PERIOD = 17;
    private static final int STATISTICS_BY_CATEGORY = 18;
    private static final int BACKUP = 22;
    private static final int CATEGORY_POSITIONS = 29;

    /**
     * '#' matches only a numeric segment, so "categories/7" gives CATEGORIES_ID, while
     * "categories/positions" and "categories/possible-parents" match their literal patterns. An
     * unknown path gives NO_MATCH, -1.
     */
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "currencies", CURRENCIES);
        uriMatcher.addURI(AUTHORITY, "categories", CATEGORIES);
        uriMatcher.addURI(AUTHORITY, "categories/#", CATEGORIES_ID);
        uriMatcher.addURI(AUTHORITY, "categories/possible-parents", POSSIBLE_PARENTS);
        uriMatcher.addURI(AUTHORITY, "categories/#/possible-parents", POSSIBLE_PARENTS_FOR_ID);
        uriMatcher.addURI(AUTHORITY, "accounts", ACCOUNTS);
        uriMatcher.addURI(AUTHORITY, "budgets/#", BUDGETS_ID);
        uriMatcher.addURI(AUTHORITY, "budgets", BUDGETS);
        uriMatcher.addURI(AUTHORITY, "operations", OPERATIONS);
        uriMatcher.addURI(AUTHORITY, "statistics", STATISTICS);
        uriMatcher.addURI(AUTHORITY, "statistics/by-period", STATISTICS_BY_PERIOD);
        uriMatcher.addURI(AUTHORITY, "statistics/by-category", STATISTICS_BY_CATEGORY);
        uriMatcher.addURI(AUTHORITY, "backup", BACKUP);
        uriMatcher.addURI(AUTHORITY, "categories/positions", CATEGORY_POSITIONS);
    }

    /**
     * Injected through ProviderInjector. A handler is fetched from it for each backup request,
     * instead of being built with dbHelper as the table handlers are.
     */
    javax.inject.Provider<BackupHandler> backupHandler;
    private SQLiteOpenHelper dbHelper;

    /**
     * Builds a new handler on each call for the table URIs. Related codes share one handler type,
     * which tells them apart by the match code it receives. An unmatched code throws
     * UnsupportedOperationException.
     */
    private BaseHandler handlerFor(int type) {
        getContext();
        switch (type) {
            case CURRENCIES:
                return new CurrencyTable(dbHelper);
            case CATEGORIES:
            case CATEGORIES_ID:
            case POSSIBLE_PARENTS:
            case POSSIBLE_PARENTS_FOR_ID:
            case CATEGORY_POSITIONS:
                return new CategoryTable(dbHelper);
            case ACCOUNTS:
                return new AccountHandler(dbHelper);
            case BUDGETS:
            case BUDGETS_ID:
                return new BudgetHandler(dbHelper);
            case OPERATIONS:
                return new OperationTable(dbHelper);
            case STATISTICS:
            case STATISTICS_BY_PERIOD:
            case STATISTICS_BY_CATEGORY:
                return new StatisticsTable(dbHelper);
            case BACKUP:
                return backupHandler.get();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // If a handler throws, the catch block ends the transaction without marking it successful,
        // so the delete is rolled back and 0 is returned.
        db.beginTransaction();
        try {
            BaseHandler table = handlerFor(match);
            int rowCount = table.delete(uri, match);
            final Context context = getContext();
            // Observers are notified only when at least one row was removed.
            if (context != null && rowCount > 0) {
                ContentResolver resolver = context.getContentResolver();
                resolver.notifyChange(uri, null);
                table.notifyChanged(resolver);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return rowCount;
        } catch (Exception e) {
            AppLogger.logException(e);
            db.endTransaction();
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        BaseHandler table = handlerFor(match);
        return table.getType(match);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        // A backup insert runs without this outer transaction. Every other insert commits only
        // when the handler returns a row id.
        if (match != BACKUP) {
            db.beginTransaction();
        }
        try {
            BaseHandler table = handlerFor(match);
            long rowId = table.insert(uri, match, values);
            if (rowId != -1) {
                // For example, inserting into .../operations with row id 42 returns and notifies
                // .../operations/42. A rowId of -1 skips this, rolls the transaction back and
                // returns null.
                Uri posted = ContentUris.withAppendedId(uri, rowId);
                if (match != BACKUP) {
                    db.setTransactionSuccessful();
                }
                Context context = getContext();
                if (context != null) {
                    ContentResolver resolver = context.getContentResolver();
                    resolver.notifyChange(posted, null);
                    table.notifyChanged(resolver);
                }
                return posted;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        } finally {
            if (match != BACKUP) {
                db.endTransaction();
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Injection must come before any request, because handlerFor reads backupHandler.
        AndroidInjection.inject(this);
        dbHelper = AppDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        final int match = uriMatcher.match(uri);
        Cursor cursor = null;
        try {
            BaseHandler table = handlerFor(match);
            // The handler gets the URI, the match code and the projection. selection,
            // selectionArgs and sortOrder are not passed on.
            cursor = table.query(uri, match, projection);
            if (cursor != null) {
                final Context context = getContext();
                if (context != null) {
                    // Registers the cursor for this URI, so a notifyChange from insert or update
                    // can refresh it. The statistics sub-URIs watch the statistics URI, which the writers notify.
                    cursor.setNotificationUri(context.getContentResolver(),
                            match == STATISTICS_BY_PERIOD || match == STATISTICS_BY_CATEGORY ? ProviderUris.STATISTICS_URI : uri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logException(e);
            cursor = null;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        int rowCount = 0;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            BaseHandler table = handlerFor(match);
            rowCount = table.update(uri, match, values);
            final Context context = getContext();
            if (context != null) {
                if (rowCount > 0) {
                    ContentResolver resolver = context.getContentResolver();
                    resolver.notifyChange(uri, null);
                    table.notifyChanged(resolver);
                }
            }
            // A negative count from the handler sends no notification, but the transaction is
            // still committed and the absolute value is returned. For example, -3 commits and
            // returns 3.
            if (rowCount < 0) {
                rowCount = -rowCount;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            rowCount = 0;
        } finally {
            // Commits only when rows changed. A count of 0, including the value set after an
            // exception, rolls back.
            if (rowCount != 0) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
        return rowCount;
    }
}
