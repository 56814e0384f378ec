/*
 * Builds queries over the Operations table. Each query made by newQuery or newFilteredQuery is
 * limited to rows whose type is 2 and ordered by date and then _id. Requests for account or
 * currency title columns become joins that select the joined row's title under the requested
 * alias. Join and filter calls go to the owning provider, while the constructor changes the
 * SelectQuery it is given.
 */
package ru.quabenix.financialarchitect.provider.query;

import android.database.sqlite.SQLiteOpenHelper;

import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;
import ru.quabenix.financialarchitect.filter.DateRange;

public class OperationProvider extends BaseDao {
    public OperationProvider(SQLiteOpenHelper openHelper) {
        super(openHelper);
        table = TableDefinition.Operations;
    }

    @Override
    public OperationQuery newQuery() {
        return new OperationQuery(openHelper, this, new SelectQuery(openHelper, table.getTableName()));
    }

    public OperationQuery newFilteredQuery(String search) {
        // Works like newQuery, except the SelectQuery also gets the search string; the
        // OperationQuery constructor still adds the type condition and the ordering.
        return new OperationQuery(openHelper, this, new SelectQuery(openHelper, table.getTableName(), search));
    }

    public static class OperationQuery extends BaseDao.Query {

        public OperationQuery(SQLiteOpenHelper openHelper, BaseDao provider, SelectQuery selectQuery) {
            super(openHelper, provider, selectQuery);
            // _id comes after date so rows with the same date keep a fixed relative order.
            selectQuery.orderBy(false, "date", "_id");
            selectQuery.andWhere("type", "=", 2);
        }

        @Override
        public BaseDao.Query selectIfColumn(String column, String value) {
            return filterByColumn(column, value);
        }

        public OperationQuery filterByColumn(String column, String value) {
            switch (TableDefinition.simpleName(column)) {
                case "account": {
                    String tableName = TableDefinition.Accounts.getTableName();
                    AccountDao.AccountQuery.joinAccount(provider, tableName, "account_id");
                    provider.selectAs(tableName + "." + "title", value);
                }
                break;
                case "to_account": {
                    // The to_ prefix gives the second Accounts join its own alias, so account and
                    // to_account can both appear in one query without a name clash.
                    String tableName = "to_" + TableDefinition.Accounts.getTableName();
                    AccountDao.AccountQuery.joinAccount(provider, tableName, "to_account_id");
                    provider.selectAs(tableName + "." + "title", value);
                }
                break;
                case "currencyTitle": {
                    String tableName = TableDefinition.Currencies.getTableName();
                    CurrencyProvider.CurrencyQuery.joinCurrencyOf(provider, tableName, "currency_id");
                    provider.selectAs(tableName + "." + "title", value);
                }
                break;
                case "to_currency": {
                    String tableName = "to_" + TableDefinition.Currencies.getTableName();
                    CurrencyProvider.CurrencyQuery.joinCurrencyOf(provider, tableName, "to_currency_id");
                    provider.selectAs(tableName + "." + "title", value);
                }
                break;
                default:
                    // Calls the base implementation, not the override above, so this does not loop
                    // back into filterByColumn.
                    super.selectIfColumn(column, value);
            }
            return this;
        }

        public OperationQuery filterByDateRange(DateRange range) {
            // A null range adds no date condition and returns the query unchanged.
            if (null != range) {
                provider.whereBetween("date", range.getStart().getTime(), range.getEnd().getTime());
            }
            return this;
        }
    }
}
