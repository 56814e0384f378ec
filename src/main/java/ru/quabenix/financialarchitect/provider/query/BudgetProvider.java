/*
 * Keeps one budget row per currency and expense category, plus a root row whose category is null,
 * and rolls child totals up to their parents. ensureBudgetRows brings the rows in line with the
 * current categories and currencies. BudgetQuery reads the rows, optionally with joined expense
 * totals, into a BudgetNode tree through loadBudgetTree. saveAmounts writes edited amounts,
 * reloads the tree without sums, and walks from the edited category toward the root. At each level
 * propagateAmounts re-sums the amounts and commitAmounts saves them. Each BudgetQuery holds its
 * own state: whether categories are joined yet, the period filter and a report period looked up at
 * most once.
 */
package ru.quabenix.financialarchitect.provider.query;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.loader.TreeNode;

/**
 * Silences the Android lint hint that prefers SparseArray over the HashMap maps keyed by Long used
 * throughout.
 */
@SuppressLint("UseSparseArrays")
public class BudgetProvider extends BaseDao {

    public BudgetProvider(SQLiteOpenHelper openHelper) {
        super(openHelper);
        // Points the inherited row operations at the budgets table.
        this.table = TableDefinition.Budgets;
    }

    /** A category's budget rows; every map is keyed by currency id. */
    public static class BudgetNode {
        /**
         * Null for the root node, which holds the rows that have no category.
         */
        public Long categoryId;
        public String title;
        /**
         * Parent category; null for a top-level category. buildTree uses it to attach each node.
         */
        Long parentId;
        /**
         * Currency id to budget row id, so a per-currency amount can be written back by row id.
         */
        public final Map<Long, Long> budgetIds = new HashMap<>();
        /**
         * Not final: propagateAmounts swaps in a freshly summed map.
         */
        public Map<Long, Long> amounts = new HashMap<>();
        /**
         * Filled only when the tree is loaded with sums; accumulateFromChildren adds the
         * children's values into it.
         */
        public final Map<Long, Long> expenses = new HashMap<>();
        /**
         * Per-unit averages of the report-period totals (see perUnitAmount), also rolled up into
         * parents.
         */
        public final Map<Long, Long> sumAmounts = new HashMap<>();
    }

    /**
     * Links nodes by category id and parent id. loadBudgetTree leaves the null-category root out
     * of the list and sets it as the returned node's value afterwards.
     */
    private static TreeNode<BudgetNode> buildTree(List<BudgetNode> nodes) {
        return new TreeNode.TreeBuilder<BudgetNode>() {
            @Override
            public Object getKey(BudgetNode node) {
                return node.categoryId;
            }

            @Override
            public Object getParentKey(BudgetNode node) {
                return node.parentId;
            }
        }.build(nodes);
    }

    /**
     * Replaces the node's amounts with the sums of its children's amounts.
     * Returns the new amounts keyed by budget row id.
     */
    private Map<Long, Long> propagateAmounts(TreeNode<BudgetNode> node, boolean recursive) {
        // result collects changed amounts by budget row id for commitAmounts; toSum collects the
        // per-currency child sums. A leaf returns an empty result and keeps its own amounts.
        Map<Long, Long> result = new HashMap<>();
        Map<Long, Long> toSum = new HashMap<>();

        BudgetNode parent = node.getValue();
        if (node.hasChildren()) {
            // The parent's own amounts are dropped: a category with children gets only what its
            // children add up to.
            parent.amounts.clear();

            for (TreeNode<BudgetNode> child : node.getChildren()) {
                // Recursive mode re-sums each child first, so the parent reads updated child
                // totals. ensureAmounts passes false and handles one level at a time, bottom up.
                if (recursive) {
                    result.putAll(propagateAmounts(child, recursive));
                }
                Map<Long, Long> childAmounts = child.getValue().amounts;
                for (Map.Entry<Long, Long> entry : childAmounts.entrySet()) {
                    Long key = entry.getKey();
                    // A currency missing on either side counts as 0. Example: children with {1:
                    // 100, 2: 50} and {1: 30} give toSum {1: 130, 2: 50}.
                    Long value = toSum.containsKey(key) ? toSum.get(key) : null;
                    Long childValue = childAmounts.get(key);
                    toSum.put(key,
                            (childValue != null ? childValue : 0)
                            + (value == null ? 0 : value));
                }
            }

            for (Map.Entry<Long, Long> entry : toSum.entrySet()) {
                Long key = entry.getKey();
                Long value = entry.getValue();
                if (!value.equals(parent.amounts.get(key))) {
                    // The currency key becomes this node's budget row id for that currency.
                    result.put(parent.budgetIds.get(key), value);
                }
            }

            // Replacing the map lets the next level up read this node's new sums when that level
            // is re-summed.
            node.getValue().amounts = toSum;
        }

        return result;
    }

    /**
     * Re-sums the amounts along the path from the changed category up to the root and saves them.
     *
     * @param whichCategory the category whose amounts changed (null = root)
     * @param includeChild whether the changed category itself is re-summed
     */
    private boolean ensureAmounts(TreeNode<BudgetNode> tree, Long whichCategory, boolean includeChild) {
        // A null id matches the root node's null category. A node without a value, such as the
        // valueless top from loadBudgetTree, never matches. The category is expected to be in the
        // tree.
        TreeNode<BudgetNode> node = tree.find(candidate -> {
            if (candidate.getValue() == null) return false;
            Long id = candidate.getValue().categoryId;
            return (id == null && whichCategory == null)
                    || (id != null && id.equals(whichCategory));
        });

        // When the category's own amounts were just set, re-summing it from its children would
        // replace them, so the walk starts one level up.
        if (!includeChild) {
            node = node.getParent();
        }

        Map<Long, Long> amounts = new HashMap<>();
        // Each level is re-summed from its direct children only, bottom up, so each parent sees
        // its child's new totals. The loop stops at the node with no parent. With the tree from
        // loadBudgetTree that is the valueless top, so the root node is still re-summed.
        while (node.getParent() != null) {
            Map<Long, Long> nodeAmounts = propagateAmounts(node, false);
            amounts.putAll(nodeAmounts);
            node = node.getParent();
        }

        // All changed rows are saved together after the walk; false when a row update touched
        // nothing.
        return commitAmounts(amounts);
    }

    /**
     * Adds a budget row for every currency and expense category (plus the root) that has none,
     * and deletes rows whose currency or category is gone.
     */
    public void ensureBudgetRows() {
        // Expense categories only. The null added next stands for each currency's root row, whose
        // category_id is NULL; add is called on the list listIds returns.
        List<Long> categoryIds = new CategoryProvider(openHelper).newQuery().whereOperationType(OperationType.Expense).listIds();
        categoryIds.add(null);

        List<Long> currencyIds = new CurrencyProvider(openHelper).newQuery().listIds();
        // SELECT _id, currency_id, category_id FROM BUDGETS
        Query q = this.newQuery();
        q.selectColumns("_id", "currency_id", "category_id");
        Cursor cursor = q.fetch();
        Map<Long, Map<Long, Long>> map = new HashMap<>(); // Currency -> Category -> _id
        while(cursor.moveToNext()) {
            long _id = cursor.getLong(0);
            Long currencyId = cursor.getLong(1);
            // A NULL category_id marks the root row.
            Long categoryId = cursor.isNull(2) ? null : cursor.getLong(2);
            Map<Long, Long> innerMap = map.containsKey(currencyId) ? map.get(currencyId) : null;
            if (innerMap == null) {
                innerMap = new HashMap<>();
                map.put(currencyId, innerMap);
            }
            // The row is recorded before the stale check, so a deleted row still counts as
            // present. That happens only for gone categories or currencies, which the insert loop
            // below never asks about.
            innerMap.put(categoryId, cursor.getLong(0));
            // A row is removed when its category is no longer an expense category or its currency
            // no longer exists.
            if (!categoryIds.contains(categoryId) || !currencyIds.contains(currencyId)) {
                deleteById(_id);
            }
        }
        cursor.close();

        List<Long> currencies = new CurrencyProvider(openHelper).newQuery().listIds();
        // Every (currency, category) pair without a row gets one. Example: 2 currencies and 3
        // expense categories need 2 × 4 = 8 rows, counting each currency's root row.
        for (Long currencyId : currencies) {
            Map<Long, Long> innerMap = map.containsKey(currencyId) ? map.get(currencyId) : null;
            if (innerMap == null) {
                innerMap = new HashMap<>();
                map.put(currencyId, innerMap);
            }
            for (Long categoryId : categoryIds) {
                if (!(map.containsKey(currencyId) && innerMap.containsKey(categoryId))) {
                    insertBudget(currencyId, categoryId);
                }
            }
        }
    }

    /**
     * Writes each non-null amount to its budget row (keyed by row id); false when a row
     * was not updated.
     */
    private boolean commitAmounts(Map<Long, Long> amounts) {
        // One ContentValues is reused; its single amount entry is overwritten on each pass.
        ContentValues cv = new ContentValues();
        for (Map.Entry<Long, Long> entry : amounts.entrySet()) {
            Long amount = entry.getValue();
            // A null amount leaves that row's stored amount unchanged.
            if (amount == null) continue;
            cv.put("amount", amount);
            // Stops at the first row that updates nothing. Rows written before it stay written,
            // and later ones are not attempted.
            if (update(entry.getKey(), cv) == 0) return false;
        }
        return true;
    }

    boolean insertBudget(long currencyId, Long categoryId) {
        // A null categoryId creates a currency's root row. Returns true unless insert returned -1.
        ContentValues cv = new ContentValues();
        cv.put("currency_id", currencyId);
        BaseDao.putNullableLong(cv, "category_id", categoryId);
        cv.put("amount", 0L);
        return this.insert(cv) != -1;
    }

    /** Currency id to title. */
    public Map<Long, String> getCurrencyTitles() {
        // Delegates to CurrencyProvider, so titles come in currency position order.
        return new CurrencyProvider(openHelper).loadTitles();
    }

    @Override
    public BudgetQuery newQuery() {
        // Each call gives a fresh query with its own join, period and lookup state.
        return new BudgetQuery(this.openHelper, this, new SelectQuery(this.openHelper, this.table.getTableName()));
    }

    /**
     * Saves the given amounts (keyed by budget row id) and re-sums the totals of the category's
     * ancestors.
     */
    public boolean saveAmounts(Long categoryId, Map<Long, Long> amounts) {
        // when any amount is set, re-summing starts at the category's parent
        boolean includeChild = true;
        // An empty map, or one holding only nulls, keeps includeChild true, so the category itself
        // is re-summed from its children.
        for (Map.Entry<Long, Long> entry : amounts.entrySet()) {
            if (entry.getValue() != null) {
                includeChild = false;
                break;
            }
        }
        // commitAmounts runs first so that the tree reloaded from the database holds the new
        // amounts. If it fails, && skips the re-summing. The tree is loaded without sums because
        // only amounts are needed.
        return commitAmounts(amounts) && ensureAmounts(newQuery().loadBudgetTree(false), categoryId, includeChild);
    }

    public static class BudgetQuery extends Query {

        public BudgetQuery(SQLiteOpenHelper openHelper, BaseDao dao, SelectQuery query) {
            super(openHelper, dao, query);
        }

        /**
         * Set once getCategoriesTable has added the join, so several category columns share one
         * join.
         */
        private boolean categoriesJoined = false;
        /**
         * Limits the expense totals, and its unit sets how many units the report period is divided
         * into. Stays null until setPeriodFilter.
         */
        private DateRange periodFilter = null;
        /** Whether the report period still has to be looked up; it is looked up at most once. */
        private boolean resolvePending = true;
        /**
         * Report period from ReportQuery.earliestRange; null before the lookup or when none was
         * found.
         */
        private DateRange resolvedPeriod = null;

        private DateRange getPeriod() {
            // A null result clears resolvePending, so a failed lookup is not repeated; a non-null
            // result is kept in resolvedPeriod.
            if (resolvePending && resolvedPeriod == null) {
                resolvedPeriod = ReportQuery.earliestRange(helper);
                resolvePending = resolvedPeriod != null;
            }
            return resolvedPeriod;
        }

        /** Joins the categories table once and returns its name. */
        private String getCategoriesTable() {
            String categoriesName = TableDefinition.Categories.getTableName();
            if (!categoriesJoined) {
                // A left join keeps rows whose category is null or unmatched, which is how the
                // root row stays in the results.
                CategoryProvider.CategoryQuery.leftJoinCategory(provider, categoriesName, "category_id");
                categoriesJoined = true;
            }
            return categoriesName;
        }

        /** Average sum_amount per period unit; 0 when the column is missing or there are no units. */
        private long perUnitAmount(Cursor cursor, int countUnits) {
            // Example: sum_amount 1000 over 3 units gives round(333.33) = 333.
            int idx = cursor.getColumnIndex("sum_amount");
            return idx == -1 || countUnits == 0 ? 0
                    : Math.round((double) cursor.getLong(idx) / countUnits);
        }

        /** Left-joins the expense totals per currency and category, optionally within the period filter. */
        private void joinExpenses(String alias, String columnAlias) {
            // Totals come from expense operations, limited to periodFilter only when one is set.
            OperationsQuery.OperationsFilter filter = ReportQuery.categoryTotalsQuery(helper, alias, columnAlias);
            filter.filterType(OperationType.Expense);
            if (periodFilter != null) filter.filterDateRange(periodFilter);
            SelectQuery innerQuery = filter.getProvider();
            // Rows match on both currency and category. SQL '=' never matches NULL, so the root
            // row with NULL category_id gets no totals from this join.
            provider.leftJoinQuery(innerQuery, innerQuery.getAlias(),
                    TableDefinition.Budgets.getTableName() + ".currency_id = "
                            + innerQuery.getAlias() + ".currency_id" +
                            " AND " +
                            TableDefinition.Budgets.getTableName() + ".category_id = "
                            + innerQuery.getAlias() + ".category_id");
            provider.selectIfNull(innerQuery.getAlias() + "." + columnAlias,
                    columnAlias, "0");
        }

        /** Left-joins the expense totals per currency and category within the report period. */
        private void joinSumAmounts(String alias, String columnAlias) {
            // Unlike joinExpenses, this uses the balance query and always takes the report period
            // from getPeriod, whatever periodFilter holds.
            OperationsQuery.OperationsFilter filter = ReportQuery.categoryBalanceQuery(helper, alias, columnAlias);
            filter.filterType(OperationType.Expense);
            filter.filterDateRange(getPeriod());
            SelectQuery innerQuery = filter.getProvider();
            provider.leftJoinQuery(innerQuery, innerQuery.getAlias(),
                    TableDefinition.Budgets.getTableName() + ".currency_id = "
                            + innerQuery.getAlias() + ".currency_id" +
                            " AND " +
                            TableDefinition.Budgets.getTableName() + ".category_id = "
                            + innerQuery.getAlias() + ".category_id");
            provider.selectIfNull(innerQuery.getAlias() + "." + columnAlias,
                    columnAlias, "0");
        }

        @Override
        public Query selectIfColumn(String columnName, String columnAlias) {
            // Routes every column selection through selectAs, so aliases such as category or
            // expenses get their joins.
            selectAs(columnName, columnAlias);
            return this;
        }

        @Override
        public Query applyDefaultOrder() {
            // The default order is groupByIds' descending order on category_position, category_id
            // and currency_id.
            this.groupByIds();
            return this;
        }

        /** Maps a column alias to its joined column or subquery. */
        public BudgetQuery selectAs(String columnName, String columnAlias) {
            // Known names become joined columns or subqueries; any other name falls to the base
            // selection.
            switch (TableDefinition.simpleName(columnName)) {
                case "category_position":
                    // All three category columns read from the same joined categories table.
                    provider.selectAs(this.getCategoriesTable() + "."
                            + "position", columnAlias); break;
                case "category":
                    provider.selectAs(this.getCategoriesTable() + "."
                            + "title", columnAlias); break;
                case "category_parent_id":
                    provider.selectAs(this.getCategoriesTable() + "."
                            + "parent_id", columnAlias); break;
                case "currencyTitle":
                    String currenciesName = TableDefinition.Currencies.getTableName();
                    // Inner join: when currencyTitle is selected, a budget row without a matching
                    // currency drops out of the results.
                    CurrencyProvider.CurrencyQuery.joinCurrencyOf(provider, currenciesName,
                            "currency_id");
                    provider.selectAs(currenciesName + ".title",
                            columnAlias); break;
                case "expenses": this.joinExpenses("expenses", columnAlias); break;
                case "sum_amount": this.joinSumAmounts("sum_amount", columnAlias); break;
                // Calls the base implementation directly. Calling this.selectIfColumn would come
                // back here and recurse without end.
                default: super.selectIfColumn(columnName, columnAlias); break;
            }
            return this;
        }

        /** Filters by category; a null id selects the root rows. */
        public BudgetQuery whereCategory(Long categoryId) {
            // SQL '= NULL' never matches, so root rows need IS NULL.
            if (categoryId == null) {
                provider.andWhere("category_id", "IS NULL");
            } else {
                provider.andWhere("category_id", "=", categoryId);
            }
            return this;
        }

        public BudgetQuery setPeriodFilter(DateRange range) {
            // Must be set before loadBudgetTree(true) whenever a report period exists, because its
            // unit is read there.
            periodFilter = range;
            return this;
        }

        public BudgetQuery groupByIds() {
            // Rows come grouped by category, one row per currency, with categories in descending
            // position.
            provider.orderByDesc(true, "category_position", "category_id", "currency_id");
            return this;
        }

        /**
         * Loads the budget rows as a category tree. With sums, also loads the expenses and the
         * per-unit sum amounts and adds each child's totals to its parent. Returns a detached
         * parent placed above the root node.
         */
        public TreeNode<BudgetNode> loadBudgetTree(boolean withSums) {
            // The cursor reads below go by index, so this order is fixed: _id 0, category_id 1,
            // category 2, category_parent_id 3, currency_id 4, amount 5.
            this.selectColumns("_id", "category_id", "category",
                    "category_parent_id", "currency_id", "amount", "category_position");
            int countUnits = 0;
            // countUnits stays 0 without sums or without a report period, which makes every
            // per-unit amount 0.
            if (withSums) {
                this.selectAs("expenses", "expenses");
                this.selectAs("sum_amount", "sum_amount");
                DateRange period = getPeriod();
                if (period != null) {
                    countUnits = period.count(periodFilter.getUnit());
                }
            }
            String operationType = TableDefinition.Categories.getTableName()
                    + ".operation_type";
            // Keeps expense categories and rows with no joined category, such as the root row.
            provider.whereClause("AND", "( " + operationType + " IS NULL OR " + operationType
                    + " = ? )", OperationType.Expense.getCode());

            Map<Long, BudgetNode> idsMap = new HashMap<>();
            List<BudgetNode> nodes = new ArrayList<>();
            Cursor cursor = this.execute();
            DateRange startDate = new DateRange(DateRange.RangeUnit.DAY);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate.getStart());

            // Each row is one category and one currency; rows of the same category fill one node,
            // keyed by currency.
            while (cursor.moveToNext()) {
                Long catId = cursor.isNull(1) ? null : cursor.getLong(1);
                BudgetNode node = idsMap.get(catId);
                if (node == null) {
                    node = new BudgetNode();
                    node.categoryId = catId;
                    node.title = cursor.getString(2);
                    if (!cursor.isNull(3)) {
                        node.parentId = cursor.getLong(3);
                    } else {
                        node.parentId = null;
                    }
                    // The root node stays out of buildTree's list and is attached as the tree's
                    // value below.
                    if (node.categoryId != null) {
                        nodes.add(node);
                    }
                    idsMap.put(catId, node);
                }
                Long currencyId = cursor.getLong(4);
                node.budgetIds.put(currencyId, cursor.getLong(0));
                node.amounts.put(currencyId, cursor.getLong(5));
                if (withSums) {
                    // The expenses and sum_amount columns exist only when withSums selected them.
                    node.expenses.put(currencyId, cursor.getLong(
                            cursor.getColumnIndex("expenses")));
                    node.sumAmounts.put(currencyId,
                            perUnitAmount(cursor, countUnits));
                }
            }
            cursor.close();

            TreeNode<BudgetNode> result = buildTree(nodes);
            // The node buildTree returns becomes the root by taking the null-category node as its
            // value. The value stays null if no root row was read.
            result.setValue(idsMap.get(null));
            // Rolling up needs a root value to add into, hence the null check.
            if (result.getValue() != null && withSums) {
                // SQL doesn't calculate the summary amount of sub-categories
                accumulateFromChildren(result, true);
            }
            // The valueless node on top lets ensureAmounts walk up to the root node and re-sum it,
            // while its search skips the top.
            result.setParent(new TreeNode<>(null, null));
            return result.getParent();
        }

        /** Adds each child's expenses and sum amounts to its parent's, per currency. */
        private void accumulateFromChildren(TreeNode<BudgetNode> node, boolean recursive) {
            // Children are finished first, so a parent adds totals that already include its
            // grandchildren. Example: child expenses {1: 20} added to parent {1: 5} give {1: 25}.
            if (node.hasChildren()) {
                BudgetNode nodeValue = node.getValue();
                Map<Long, Long> parentMap = nodeValue.expenses;
                Map<Long, Long> sumAmounts = nodeValue.sumAmounts;

                for (TreeNode<BudgetNode> child : node.getChildren()) {
                    accumulateFromChildren(child, recursive);

                    // recursive only gates the adding; the descent on the line above happens
                    // either way.
                    if (recursive) {
                        Map<Long, Long> childMap = child.getValue().expenses;
                        Map<Long, Long> childSumAmounts = child.getValue().sumAmounts;

                        // Only currencies in the child's expenses map are visited. The same keys
                        // are used for sumAmounts, which loadBudgetTree fills alongside expenses.
                        for (Map.Entry<Long, Long> entry : childMap.entrySet()) {
                            Long currencyId = entry.getKey();
                            Long prevSummary = parentMap.containsKey(currencyId) ?
                                    parentMap.get(currencyId) : null;
                            Long childValue = childMap.get(currencyId);
                            Long summary = (childValue != null ? childValue : 0)
                                    + (prevSummary != null ? prevSummary : 0);
                            parentMap.put(currencyId, summary);

                            prevSummary = sumAmounts.containsKey(currencyId) ?
                                    sumAmounts.get(currencyId) : null;
                            childValue = childSumAmounts.get(currencyId);
                            summary = (childValue != null ? childValue : 0)
                                    + (prevSummary != null ? prevSummary : 0);
                            sumAmounts.put(currencyId, summary);
                        }
                    }
                }
            }
        }
    }
}
