/*
 * Builds cursor loaders for three statistics views: by category, by period and overall totals.
 * Each adds the operation type, date range and filter to its base URI as query parameters. The two
 * breakdown loaders require non-null type, range and filter. loadTotals takes no type, accepts a
 * null range and still requires a filter.
 */
package ru.quabenix.financialarchitect.provider.loaders;

import android.content.Context;
import android.net.Uri;

import ru.quabenix.financialarchitect.loader.SafeCursorLoader;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.types.OperationType;

public class StatisticsLoaders {

    private static final Uri baseUri = ProviderUris.STATISTICS_URI;
    /**
     * Sub-paths of the statistics URI under the same provider authority.
     */
    private static final Uri byPeriodUri = Uri.parse("content://com.example.financialarchitect.provider/statistics/by-period");
    private static final Uri byCategoryUri = Uri.parse("content://com.example.financialarchitect.provider/statistics/by-category");

    public static androidx.loader.content.CursorLoader loadByCategory(Context context, OperationType type, DateRange range, Filter filter,
                                              String... projection) {
        Uri.Builder builder = byCategoryUri.buildUpon();
        type.appendToUri(builder);
        range.appendTo(builder);
        filter.writeQueryParams(builder);
        return new SafeCursorLoader(context, builder.build(), projection, null, null, null);
    }

    public static androidx.loader.content.CursorLoader loadByPeriod(Context context, OperationType type, DateRange range, Filter filter,
                                            String... projection) {
        Uri.Builder builder = byPeriodUri.buildUpon();
        type.appendToUri(builder);
        range.appendTo(builder);
        filter.writeQueryParams(builder);
        return new SafeCursorLoader(context, builder.build(), projection, null, null, null);
    }

    public static androidx.loader.content.CursorLoader loadTotals(Context context,
                                                  DateRange range, Filter filter,
                                                  String... projection) {
        Uri.Builder builder = baseUri.buildUpon();
        // With a null range the totals URI carries no date parameters.
        if (range != null) {
            range.appendTo(builder);
        }
        filter.writeQueryParams(builder);
        return new SafeCursorLoader(context, builder.build(), projection, null, null, null);
    }
}
