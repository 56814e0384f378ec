/*
 * Serves currency lists for the provider: no URI type counts as a single item, and a list is the
 * currencies table ordered by position and narrowed to the requested columns.
 */
package ru.quabenix.financialarchitect.provider.handlers;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import ru.quabenix.financialarchitect.provider.query.CurrencyProvider;

/**
 * Provider handler for the `currencies` subtype.
 */
public class CurrencyTable extends BaseHandler {

    private final CurrencyProvider dao;

    /**
     * Creates a handler for the currencies subtype.
     *
     * @param openHelper database helper
     */
    public CurrencyTable(SQLiteOpenHelper openHelper) {
        this.dao = new CurrencyProvider(openHelper);
        this.subtype = "currencies";
    }

    @Override
    protected boolean isItem(int uriType) {
        return false;
    }

    @Override
    protected Cursor queryAll(Uri uri, String[] columns) {
        CurrencyProvider.CurrencyQuery query = dao.newQuery();
        // Ordering is set before the column selection, and the cursor from fetch goes straight
        // back to the caller, which owns and must close it.
        query.orderByPosition();
        query.selectColumns(columns);
        return query.fetch();
    }
}
