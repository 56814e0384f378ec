/*
 * Builds the loader for the operations list. The operation type, an optional date range and the
 * filter are added as query parameters on the operations URI.
 */
package ru.quabenix.financialarchitect.provider.loaders;

import android.content.Context;
import android.net.Uri;

import ru.quabenix.financialarchitect.loader.SafeCursorLoader;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.provider.ProviderUris;
import ru.quabenix.financialarchitect.types.OperationType;

public class TransactionLoaders {
    public static androidx.loader.content.CursorLoader loadTransactions(Context context, OperationType type,
                                            DateRange range, Filter filter, String... projection) {
        Uri.Builder builder = ProviderUris.OPERATIONS_URI.buildUpon();
        type.appendToUri(builder);
        // A null range adds no date parameters, but type and filter must be non-null because their
        // methods are called unconditionally.
        if (range != null) {
            range.appendTo(builder);
        }
        filter.writeQueryParams(builder);
        return new SafeCursorLoader(context, builder.build(), projection, null, null, null);
    }
}
