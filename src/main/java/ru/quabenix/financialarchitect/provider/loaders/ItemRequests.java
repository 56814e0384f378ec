/*
 * Client helpers for the budgets URI: a date-filtered loader for the whole tree, a direct query
 * for one category's budget, and an update that writes per-currency amounts in the key format
 * BudgetHandler.updateItem parses.
 */
package ru.quabenix.financialarchitect.provider.loaders;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

import ru.quabenix.financialarchitect.loader.SafeCursorLoader;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.provider.ProviderUris;

public class ItemRequests {

    /**
     * range must be non-null because appendTo is called on it unconditionally.
     */
    public static androidx.loader.content.CursorLoader loadFiltered(Context context, DateRange range, String... projection) {
        Uri.Builder builder = ProviderUris.BUDGETS_URI.buildUpon();
        range.appendTo(builder);
        return new SafeCursorLoader(context, builder.build(), projection, null, null, null);
    }

    private static Uri itemUri(long itemId) {
        return ContentUris.withAppendedId(ProviderUris.BUDGETS_URI, itemId);
    }

    /**
     * Runs synchronously on the caller's thread. The caller must close the returned cursor, which
     * may be null.
     */
    public static Cursor queryItem(Context context, long itemId, String... projections) {
        Uri uri = itemUri(itemId);
        return context.getContentResolver().query(uri, projections, null, null, null);
    }

    public static boolean updateValues(Context context, long itemId, Map<Long, Long> values) {
        ContentValues cv = new ContentValues();
        for (Map.Entry<Long, Long> e : values.entrySet()) {
            // Currency IDs become string keys with Long values. For example, {3L: 1500L} becomes
            // {"3": 1500}.
            cv.put(e.getKey().toString(), e.getValue());
        }
        Uri uri = itemUri(itemId);
        // Returns true only when exactly one row is reported, which is the 1 BudgetHandler returns
        // after a successful save.
        return 1 == context.getContentResolver().update(uri, cv, null, null);
    }
}
