package ru.quabenix.financialarchitect.provider.handlers;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.provider.query.OperationsQuery;
import ru.quabenix.financialarchitect.types.OperationType;

/**
 * Provider handler for the `operations` subtype.
 *
 * <p>The operation type, filter, date range and limit are read from the data
 * URI ({@link OperationType#fromUri(Uri)}).</p>
 */
public class OperationTable extends BaseHandler {

    private final OperationsQuery dao;

    /**
     * Creates a handler for the operations subtype.
     *
     * @param openHelper database helper
     */
    public OperationTable(SQLiteOpenHelper openHelper) {
        this.dao = new OperationsQuery(openHelper);
        this.subtype = "operations";
    }

    @Override
    protected boolean isItem(int uriType) {
        return false;
    }

    @Override
    protected Cursor queryAll(Uri uri, String[] columns) {
        OperationType operationType = OperationType.fromUri(uri);
        OperationsQuery.OperationsFilter query = dao.newQuery();
        // The type, filter and date range restrictions all come from the same URI, so one URI
        // describes the whole selection.
        query.filterType(operationType);
        query.applyFilter(Filter.fromUri(uri), operationType, true);
        query.filterDateRange(DateRange.fromUri(uri));
        // A null limit means the URI sets no cap and every matching row is returned.
        Integer limit = getLimit(uri);
        if (null != limit) {
            query.limit(limit);
        }

        query.selectColumns(columns);
        return query.fetch();
    }
}
