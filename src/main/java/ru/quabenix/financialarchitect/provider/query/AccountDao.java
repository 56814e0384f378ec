package ru.quabenix.financialarchitect.provider.query;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;
import ru.quabenix.financialarchitect.types.AccountType;

/**
 * Access to the `accounts` table.
 */
public class AccountDao extends BaseDao {

    /**
     * Creates DAO for the `accounts` table.
     * @param openHelper database helper
     */
    public AccountDao(SQLiteOpenHelper openHelper) {
        super(openHelper);
        this.table = TableDefinition.Accounts;
    }

    /**
     * Creates query builder for the accounts table.
     *
     * @return query builder
     */
    @Override
    public AccountQuery newQuery() {
        return new AccountQuery(
                openHelper, this, new SelectQuery(openHelper, table.getTableName())
        );
    }

    /**
     * Creates a new instance of the query builder
     *
     * @param as table alias (name)
     * @return new query builder
     */
    public AccountQuery newAliasedQuery(String as) {
        return new AccountQuery(
                openHelper, this, new SelectQuery(openHelper, table.getTableName(), as)
        );
    }

    /**
     * Builder for queries on the accounts table
     */
    public static class AccountQuery extends BaseDao.Query {
        public AccountQuery(SQLiteOpenHelper helper,
                            BaseDao dao,
                            SelectQuery provider) {
            super(helper, dao, provider);
        }

        private AccountQuery whereCurrencyId(long currency) {
            provider.andWhere("currency_id", "=", currency);
            return this;
        }

        /**
         * An empty list adds no restriction, and a single ID uses "=" instead of IN.
         */
        private AccountQuery whereCurrencyIds(List<Long> ids) {
            if (ids.size() == 0) {
                return this;
            } else if (ids.size() == 1) {
                whereCurrencyId(ids.get(0));
                return this;
            } else {
                provider.whereIn("currency_id", ids);
                return this;
            }
        }

        /**
         * Joins the Accounts table
         *
         * @param query current query
         * @param as joined table name
         * @param column column holding the ID of the account
         */
        static void joinAccount(SelectQuery query,
                                String as,
                                String column) {
            query.innerJoin(
                    TableDefinition.Accounts.getTableName(), as,
                    query.getAlias() + "." + column + " = " + as + "._id"
            );
        }

        /**
         * Selects the column with support for currency_title, see
         * {@link #selectWithCurrencyTitle}.
         * @param column column title
         * @param alias alias of the selected column
         * @return current query
         */
        @Override
        public BaseDao.Query selectIfColumn(String column, String alias) {
            // Every column goes through selectWithCurrencyTitle. currency_title is not an accounts
            // column, so it would be dropped by the base hasColumn check.
            selectWithCurrencyTitle(column, alias);
            return this;
        }

        /**
         * Orders by type and position instead of ID.
         *
         * @return current query
         */
        @Override
        public BaseDao.Query applyDefaultOrder() {
            orderByPosition();
            return this;
        }

        /**
         * Selects the column under the given alias. The currency_title column is
         * read from the currencies table, which is joined to the query for it.
         *
         * @param column column name
         * @param alias alias of the selected column
         * @return current query
         */
        public AccountQuery selectWithCurrencyTitle(String column, String alias) {
            // The name is reduced with simpleName before matching, so a table-qualified
            // currency_title is also recognised.
            switch (TableDefinition.simpleName(column)) {
                case "currency_title":
                    String joinedTable = TableDefinition.Currencies.getTableName();
                    // Each selection of currency_title adds this join to the query.
                    CurrencyProvider.CurrencyQuery.joinCurrencyOf(provider, joinedTable, "currency_id");
                    String titleColumn = joinedTable + ".title";
                    provider.selectAs(titleColumn, alias);
                    break;

                default:
                    super.selectIfColumn(column, alias);
                    break;
            }

            return this;
        }

        /**
         * Applies the account- and currency-based restrictions of a filter.
         *
         * @param filter filter
         * @return current query
         */
        public AccountQuery applyFilter(Filter filter) {
            // An empty account or currency list leaves that part of the filter unrestricted.
            whereIdIn(filter.getAccountIds());
            whereCurrencyIds(filter.getCurrencyIds());
            return this;
        }

        /**
         * Filters by account type
         *
         * @param type account type, or null for no restriction
         * @return current query
         */
        public AccountQuery whereType(AccountType type) {
            // A null type adds no restriction.
            if (type != null) {
                provider.andWhere("type", "=", type.getCode());
            }

            return this;
        }

        /**
         * Orders the result by account type and position inside this type (group).
         *
         * @return updated query
         */
        public AccountQuery orderByPosition() {
            // The ID is the final tie-breaker, so accounts with the same type and position keep a
            // stable order.
            provider.orderBy(true, "type", "position", dao.idColumn);
            return this;
        }
    }

}
