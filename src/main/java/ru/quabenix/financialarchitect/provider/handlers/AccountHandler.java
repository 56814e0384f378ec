/*
 * Serves account rows for the content provider: every request goes to queryAll, which builds an
 * AccountDao query from the URI's filter, account type and optional limit parameters, then fetches
 * it with the caller's projection.
 */
package ru.quabenix.financialarchitect.provider.handlers;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.provider.query.AccountDao;
import ru.quabenix.financialarchitect.types.AccountType;

public class AccountHandler extends BaseHandler {

    private final AccountDao store;

    public AccountHandler(SQLiteOpenHelper openHelper) {
        store = new AccountDao(openHelper);
        subtype = "accounts";
    }

    @Override
    protected boolean isItem(int itemCode) {
        return false;
    }

    @Override
    protected Cursor queryAll(Uri uri, String[] projection) {
        // Ordering is set first, then the URI filter, the type restriction, the optional limit and
        // the projection are layered onto the same query object before fetch runs it.
        AccountDao.AccountQuery query = store.newQuery();
        query.orderByPosition();
        Filter filter = Filter.fromUri(uri);
        query.applyFilter(filter);
        AccountType type = AccountType.fromUri(uri);
        query.whereType(type);
        Integer limit = getLimit(uri);
        if (limit != null) query.limit(limit);
        query.selectColumns(projection);
        return query.fetch();
    }
}
