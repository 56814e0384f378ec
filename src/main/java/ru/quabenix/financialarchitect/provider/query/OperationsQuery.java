/*
 * Builds filtered SELECT queries over the operations table. OperationsQuery only fixes the table
 * and hands out OperationsFilter objects. Each filter starts with a descending date/_id order and
 * a `type < 2` condition. Its methods then add AND conditions, joins or selected columns to the
 * inherited `provider` builder and return the same filter, so calls chain. Category filtering
 * loads the category tree first, so selected group categories are expanded to leaf ids before any
 * SQL is added. The caller executes the finished query or embeds it in a larger one.
 */
package ru.quabenix.financialarchitect.provider.query;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.quabenix.financialarchitect.loader.TreeNode;
import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.types.CategoryType;
import ru.quabenix.financialarchitect.types.OperationType;

public class OperationsQuery extends BaseDao {
    public OperationsQuery(SQLiteOpenHelper sqLiteOpenHelper) {
        super(sqLiteOpenHelper);
        // Every query created by newQuery and newFilteredQuery reads from this table.
        table = TableDefinition.Operations;
    }

    public static class OperationsFilter extends BaseDao.Query {
        public OperationsFilter(SQLiteOpenHelper helper, BaseDao dao, SelectQuery selectQuery) {
            super(helper, dao, selectQuery);
            // Newest operations come first, and `_id` orders operations that share a date. Both
            // names are qualified with the query alias by SelectQuery.orderBy.
            selectQuery.orderBy(false, "date", "_id");
            // where() discards any WHERE conditions already on the passed SelectQuery, so each
            // filter starts from only this condition. filterType can later add an equality on the
            // same column.
            selectQuery.where("type", "<", 2);
        }

        @Override
        public BaseDao.Query selectIfColumn(String column, String condition) {
            filterByColumn(column, condition);
            return this;
        }

        public OperationsFilter filterByColumn(String column, String condition) {
            String tableName;
            // Each recognized name joins the related table and selects that table's title under
            // the name given in `condition`. For example, `category` with condition `catName` adds
            // a left join on category_id and the column `<categories>.title AS catName`. Any other
            // name falls back to BaseDao.Query.
            switch (TableDefinition.simpleName(column)) {
                case "account":
                    tableName = TableDefinition.Accounts.getTableName();
                    AccountDao.AccountQuery.joinAccount(provider, tableName, "account_id");
                    provider.selectAs(tableName + "." + "title", condition);
                    break;
                case "currencyTitle":
                    tableName = TableDefinition.Currencies.getTableName();
                    CurrencyProvider.CurrencyQuery.joinCurrencyOf(provider, tableName, "currency_id");
                    provider.selectAs(tableName + "." + "title", condition);
                    break;
                case "category":
                    tableName = TableDefinition.Categories.getTableName();
                    CategoryProvider.CategoryQuery.leftJoinCategory(provider, tableName, "category_id");
                    provider.selectAs(tableName + "." + "title", condition);
                    break;
                default:
                    super.selectIfColumn(column, condition);
                    break;
            }
            return this;
        }

        OperationsFilter filterAccount(long id) {
            provider.andWhere("account_id", "=", id);
            return this;
        }

        /**
         * An empty list adds nothing, one id becomes an equality, and more ids become an IN list
         * with one placeholder per id. For example, [3, 9] becomes `account_id IN ( ?, ? )`.
         */
        OperationsFilter filterAccounts(List<Long> ids) {
            if (ids.size() == 0) {
                return this;
            }
            if (ids.size() == 1) {
                filterAccount(ids.get(0));
                return this;
            }
            provider.whereIn("account_id", ids);
            return this;
        }

        OperationsFilter filterCategory(long id) {
            provider.andWhere("category_id", "=", id);
            return this;
        }

        /**
         * Returns without a condition when no ids are given, or when `type` is null and transfers
         * are excluded; `&&` binds before `||`. Otherwise the selected ids are expanded to final
         * (leaf) categories before filtering.
         */
        OperationsFilter filterCategories(List<Long> ids, OperationType type, boolean includeTransfers) {
            if (ids.size() == 0 || type == null && !includeTransfers) {
                return this;
            }
            List<Long> finalIds = new ArrayList<>();
            // The tree holds only categories of the requested operation type, so a selected id
            // that is not in it is skipped.
            CategoryProvider.CategoryQuery categoryQuery = new CategoryProvider(helper).newQuery();
            categoryQuery.whereOperationType(type);
            TreeNode<CategoryProvider.CategoryRow> categories = categoryQuery.loadTree();
            for (long id : ids) {
                // Ищем узел категории
                TreeNode<CategoryProvider.CategoryRow> current = categories.find(c -> c.getValue() != null && c.getValue().categoryId == id);
                if (current == null) continue;
                // Если выбранный узел - final, добавим его
                CategoryProvider.CategoryRow value = current.getValue();
                if (value.type == CategoryType.Final) {
                    finalIds.add(value.categoryId);
                    continue;
                }
                // Если выбранный узел - не final, добавим его листья
                for (TreeNode<CategoryProvider.CategoryRow> leaf : current.getLeaves()) {
                    finalIds.add(leaf.getValue().categoryId);
                }
            }
            if (finalIds.size() > 0) {
                // Selecting a group together with one of its leaves yields that leaf twice, so
                // duplicates are dropped. The HashSet loses list order, which an IN clause does
                // not need.
                HashSet<Long> unique = new HashSet<>();
                unique.addAll(finalIds);
                finalIds.clear();
                finalIds.addAll(unique);
            }
            // One remaining id becomes an equality and several become IN. If no selected id was
            // found in the tree, no category condition is added at all.
            if (finalIds.size() == 1) {
                filterCategory(finalIds.get(0));
                return this;
            }
            if (finalIds.size() > 0) {
                provider.whereIn("category_id", finalIds);
            }
            return this;
        }

        OperationsFilter filterCurrency(long id) {
            provider.andWhere("currency_id", "=", id);
            return this;
        }

        OperationsFilter filterCurrencies(List<Long> ids) {
            if (ids.size() == 0) {
                return this;
            }
            if (ids.size() == 1) {
                filterCurrency(ids.get(0));
                return this;
            }
            provider.whereIn("currency_id", ids);
            return this;
        }

        public OperationsFilter applyFilter(Filter filter, OperationType type, boolean noCategories) {
            // The three id filters run first, then one LIKE condition per comment word. All are
            // ANDed onto the existing conditions, and `noCategories` is passed through as
            // filterCategories' includeTransfers flag.
            filterCategories(filter.getCategoryIds(), type, noCategories);
            filterCurrencies(filter.getCurrencyIds());
            filterAccounts(filter.getAccountIds());
            String comment = filter.getComment();
            if (comment != null) {
                // Each whitespace-separated word must occur somewhere in the comment. For example,
                // "taxi airport" adds `comment LIKE '%taxi%'` and `comment LIKE '%airport%'`. A
                // leading space yields an empty first word, giving '%%'. `%` or `_` typed inside a
                // word act as LIKE wildcards.
                String[] words = comment.split("\\s+");
                for (String string : words) {
                    provider.andWhere("comment", "LIKE", "%" + string + "%");
                }
            }
            return this;
        }

        public OperationsFilter filterDateRange(DateRange dateRange) {
            if (dateRange != null) {
                // BETWEEN includes both ends, compared as millisecond timestamps from
                // Date.getTime(). A null range leaves dates unrestricted.
                provider.whereBetween("date", dateRange.getStart().getTime(), dateRange.getEnd().getTime());
            }
            return this;
        }

        public OperationsFilter filterType(OperationType operationType) {
            if (operationType != null) {
                // The equality narrows the constructor's `type < 2` condition. A null type leaves
                // only that condition.
                provider.andWhere("type", "=", operationType.getCode());
            }
            return this;
        }
    }

    @Override
    public OperationsFilter newQuery() {
        // Alias and table name are equal here, so columns are qualified with the table name
        // itself.
        return new OperationsFilter(openHelper, OperationsQuery.this, new SelectQuery(openHelper, table.getTableName()));
    }

    public OperationsFilter newFilteredQuery(String tableName) {
        // `tableName` becomes the alias (`FROM <table> AS tableName`). ReportQuery uses this to
        // nest the query as a subquery and read its columns as alias.column.
        return new OperationsFilter(openHelper, OperationsQuery.this, new SelectQuery(openHelper, table.getTableName(), tableName));
    }
}
