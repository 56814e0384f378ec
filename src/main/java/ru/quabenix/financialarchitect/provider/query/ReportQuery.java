/*
 * Produces per-currency report figures from operations, accounts, transfers and budgets. Most
 * helpers build a SelectQuery that sums `amount` per currency (sometimes also per category) under
 * a chosen alias, with ordering cleared. queryReport starts from the currency list and LEFT JOINs
 * one such grouped subquery for each requested figure, so each currency row carries its totals.
 * balancesByCurrencyCategory and periodicBalances run their grouped query directly and fold the
 * rows into nested maps. Each method builds fresh query objects from the stored helper. Cursors
 * read here are closed before returning; queryReport's cursor passes to the caller.
 */
package ru.quabenix.financialarchitect.provider.query;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.storage.database.schema.TableDefinition;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.types.AccountType;
import ru.quabenix.financialarchitect.types.OperationType;

/**
 * Suppresses Android lint's advice to use SparseArray for the Long-keyed HashMaps built below.
 * Those maps are returned through the Map interface.
 */
@SuppressLint("UseSparseArrays")
public class ReportQuery {
    private final SQLiteOpenHelper helper;

    public ReportQuery(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Yields one row per currency_id with the summed account amounts named `balanceAlias`,
     * restricted by the DAO's deleted filter. The SUM expression contains a parenthesis, so
     * selectAs leaves it unqualified. Order is cleared because the rows are only read through a
     * join.
     */
    private static AccountDao.AccountQuery accountBalanceQuery(SQLiteOpenHelper helper, String fieldAlias, String balanceAlias) {
        AccountDao.AccountQuery accountQuery = new AccountDao(helper).newAliasedQuery(fieldAlias);
        SelectQuery selectQuery = accountQuery.getProvider();
        selectQuery.selectNew("currency_id")
                .selectAs("SUM(" + fieldAlias + ".amount)", balanceAlias)
                .groupByInit("currency_id")
                .clearOrder();
        accountQuery.applyDeletedFilter();
        return accountQuery;
    }

    /**
     * Returns the report range ending with the previous calendar month. It begins at the month of
     * the oldest operation, but no earlier than the start of the range built 12 months back from
     * that end. Returns null when there are no operations, or when the oldest one falls after the
     * previous month.
     */
    static DateRange earliestRange(SQLiteOpenHelper helper) {
        BaseDao.Query query = new OperationsQuery(helper).newQuery();
        query.getProvider().selectRawAs("MIN(date)", "min");
        // firstId reads the MIN(date) value. A result of 0 is taken to mean there is no operation.
        long date = query.firstId();
        if (date == 0L) {
            return null;
        }
        DateRange previousMonth = new DateRange(DateRange.RangeUnit.MONTH).previous();
        DateRange earliest = new DateRange(DateRange.RangeUnit.MONTH, previousMonth.getEnd(), -12);
        DateRange minRange = new DateRange(DateRange.RangeUnit.MONTH, new Date(date));
        // If the oldest operation is in the current month, there is no completed month to report.
        if (minRange.getStart().after(previousMonth.getEnd())) {
            return null;
        }
        // For example, if the oldest operation is three months back, the range runs from that
        // month's start to the end of last month. If it is two years back, the capped range
        // `earliest` is returned instead.
        return minRange.getStart().after(earliest.getStart()) ? new DateRange(minRange.getStart(), previousMonth.getEnd()) : earliest;
    }

    /**
     * Builds the SQLite strftime expression used as a grouping key. `date` holds milliseconds, so
     * it is divided by 1000 and shifted by the device-zone offset in seconds before 'unixepoch'
     * and 'localtime' are applied. With MONTH, every day of a month maps to one "YYYY.MM.01"
     * string, and such keys sort chronologically as text.
     */
    private static String periodFormat(DateRange.RangeUnit unit) {
        String period, types;
        int offset = DateUtils.getShiftFromDeviceZoneSeconds();
        switch (unit) {
            case MONTH:
                types = "%Y.%m.01";
                break;
            case YEAR:
                types = "%Y.01.01";
                break;
            default:
                types = "%Y.%m.%d";
                break;
        }
        period = "strftime('" + types + "', (date / 1000) + " + offset +
                ", 'unixepoch', 'localtime')";
        return period;
    }

    /**
     * LEFT JOIN keeps every outer row. In queryReport the outer query is the currency list, so a
     * currency with no matching subquery row gets NULL, which selectIfNull then replaces with 0.
     */
    private void joinOnId(SelectQuery outer, SelectQuery inner, String foreignKey) {
        outer.leftJoinQuery(inner, inner.getAlias(), outer.getAlias() + "._id = " + inner.getAlias() + "." + foreignKey);
    }

    /**
     * One row per (currency_id, category_id) pair, with the summed amount named `balanceAlias`.
     * Because it is an OperationsFilter, the constructor's `type < 2` condition still applies.
     */
    static OperationsQuery.OperationsFilter categoryTotalsQuery(SQLiteOpenHelper helper, String fieldAlias, String balanceAlias) {
        OperationsQuery.OperationsFilter operationsFilter = new OperationsQuery(helper).newFilteredQuery(fieldAlias);
        SelectQuery selectQuery = operationsFilter.getProvider();
        selectQuery.selectNew("currency_id", "category_id")
                .selectRawAs("SUM(" + fieldAlias + ".amount)", balanceAlias)
                .groupByInit("currency_id", "category_id")
                .clearOrder();
        operationsFilter.applyDeletedFilter();
        return operationsFilter;
    }

    /**
     * Reuses the per-currency sum and adds category_id as a column and a group key. The columns
     * end up as currency_id, balance, category_id.
     */
    static OperationsQuery.OperationsFilter categoryBalanceQuery(SQLiteOpenHelper helper, String fieldAlias, String balanceAlias) {
        OperationsQuery.OperationsFilter balanceOf = currencyBalanceQuery(helper, fieldAlias, balanceAlias);
        balanceOf.getProvider().selectColumns("category_id").addGroupBy("category_id");
        return balanceOf;
    }

    /**
     * selectNew drops the filter's default columns, so the result is exactly currency_id and the
     * summed amount, one row per currency.
     */
    private static OperationsQuery.OperationsFilter currencyBalanceQuery(SQLiteOpenHelper helper, String fieldAlias, String balanceAlias) {
        OperationsQuery.OperationsFilter operationsFilter = new OperationsQuery(helper).newFilteredQuery(fieldAlias);
        SelectQuery selectQuery = operationsFilter.getProvider();
        selectQuery.selectNew("currency_id")
                .selectAs("SUM(" + fieldAlias + ".amount)", balanceAlias)
                .groupByInit("currency_id")
                .clearOrder();
        operationsFilter.applyDeletedFilter();
        return operationsFilter;
    }

    /**
     * Sums the sending side of each operation, `amount` in `currency_id`.
     */
    private static OperationProvider.OperationQuery fromTransferQuery(SQLiteOpenHelper helper, String tableAlias, String colAlias) {
        OperationProvider.OperationQuery operationQuery = new OperationProvider(helper).newFilteredQuery(tableAlias);
        SelectQuery selectQuery = operationQuery.getProvider();
        selectQuery.selectNew("currency_id")
                .selectAs("SUM(" + tableAlias + ".amount)", colAlias)
                .groupByInit("currency_id")
                .clearOrder();
        operationQuery.applyDeletedFilter();
        return operationQuery;
    }

    /**
     * Sums the receiving side, `to_amount` in `to_currency_id`. queryReport joins it on that
     * column, so incoming amounts land on the target currency.
     */
    private static OperationProvider.OperationQuery toTransferQuery(SQLiteOpenHelper helper, String tableAlias, String colAlias) {
        OperationProvider.OperationQuery operationQuery = new OperationProvider(helper).newFilteredQuery(tableAlias);
        SelectQuery selectQuery = operationQuery.getProvider();
        selectQuery.selectNew("to_currency_id")
                .selectAs("SUM(" + tableAlias + ".to_amount)", colAlias)
                .groupByInit("to_currency_id")
                .clearOrder();
        operationQuery.applyDeletedFilter();
        return operationQuery;
    }

    /**
     * Returns currency_id mapped to (category_id mapped to summed amount) for operations matching
     * the type, range and filter. Transfers are excluded from the category expansion, so a null
     * type leaves categories unfiltered.
     */
    public Map<Long, Map<Long, Long>> balancesByCurrencyCategory(OperationType operationType, DateRange dateRange, Filter filter) {
        Map<Long, Map<Long, Long>> by = new HashMap<>();
        OperationsQuery worker = new OperationsQuery(helper);
        OperationsQuery.OperationsFilter op = worker.newQuery();
        SelectQuery filteredQuery = op.getProvider();
        op.filterDateRange(dateRange);
        op.filterType(operationType);
        op.applyFilter(filter, operationType, false);
        // The column order is fixed: 0 currency_id, 1 category_id, 2 SUM(amount). The cursor loop
        // below reads by these positions.
        op.selectColumns("currency_id", "category_id");
        filteredQuery.selectAs("SUM(amount)", "amount")
                .groupByInit("currency_id", "category_id")
                .clearOrder();
        Cursor cur = op.execute();
        // GROUP BY yields each (currency, category) pair once, so no entry is overwritten. For
        // example, rows (1, 5, 300) and (1, 6, 40) give {1: {5: 300, 6: 40}}.
        while (cur.moveToNext()) {
            Long currencyId = cur.getLong(0);
            if (!by.containsKey(currencyId)) {
                by.put(currencyId, new HashMap<Long, Long>());
            }
            Long categoryId = cur.getLong(1);
            by.get(currencyId).put(categoryId, cur.getLong(2));
        }
        cur.close();
        return by;
    }

    public HashMap<String, Map<Long, Long>> periodicBalances(OperationType operationType, DateRange.RangeUnit rangeUnit, DateRange dateRange, Filter filter) {
        // The table alias and the sum alias are both "amount", so the summed expression reads
        // SUM(amount.amount).
        OperationsQuery.OperationsFilter filteredQuery = currencyBalanceQuery(helper, "amount", "amount");
        filteredQuery.filterType(operationType);
        filteredQuery.filterDateRange(dateRange);
        filteredQuery.applyFilter(filter, operationType, false);
        SelectQuery query = filteredQuery.getProvider();
        // orderByDesc takes its direction from `asc`, so false gives `ORDER BY period DESC`. The
        // raw form keeps the alias "period" unqualified.
        query.orderByDesc(false, "period");
        String periodFormat = periodFormat(rangeUnit);
        query.selectAs(periodFormat, "period");
        // Grouping by currency_id plus the raw period alias gives one row per currency per period.
        Cursor cursor = query
                .appendGroupBy("period")
                .query();
        // LinkedHashMap keeps the cursor's newest-first period order for callers that iterate it.
        HashMap<String, Map<Long, Long>> result = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            // period is selected last, so the columns are 0 currency_id, 1 summed amount, 2
            // period.
            String period = cursor.getString(2);
            if (!result.containsKey(period)) {
                result.put(period, new HashMap<Long, Long>());
            }
            result.get(period).put(cursor.getLong(0), cursor.getLong(1));
        }
        cursor.close();
        return result;
    }

    public Map<Long, String> getNames() {
        return new CurrencyProvider(helper).loadTitles();
    }

    /**
     * Starts from the currency query and, for each recognized name in `columns`, adds a LEFT
     * JOINed subquery or plain join plus a matching select. Each row is therefore one currency
     * with its requested figures. Income and expense sums honour the date range and Filter;
     * transfers honour only the date range, and account balances neither.
     */
    public Cursor queryReport(DateRange dateRange, Filter filter, String[] columns) {
        CurrencyProvider provider = new CurrencyProvider(helper);
        CurrencyProvider.CurrencyQuery query = provider.newQuery();
        query.selectColumns(columns);

        SelectQuery selectQuery = query.getProvider();

        final List<String> names = Arrays.asList(columns);
        // Each block joins first and then selects `alias.alias` through IFNULL, so a currency
        // without matching rows reports 0 instead of NULL.
        if (names.contains("operational")) {
            AccountDao.AccountQuery accountQuery = accountBalanceQuery(helper, "operational", "operational");
            accountQuery.whereType(AccountType.Operational);
            SelectQuery dataRequest = accountQuery.getProvider();
            // The subquery's bound arguments are merged into the outer query's join arguments in
            // the order the joins are added. This matches where each subquery appears in the SQL
            // text.
            joinOnId(selectQuery, dataRequest, "currency_id");
            selectQuery.selectIfNull("operational.operational", "operational", "0");
        }
        if (names.contains("savings")) {
            AccountDao.AccountQuery accountQuery = accountBalanceQuery(helper, "savings", "savings");
            accountQuery.whereType(AccountType.Savings);
            SelectQuery dataRequest = accountQuery.getProvider();
            joinOnId(selectQuery, dataRequest, "currency_id");
            selectQuery.selectIfNull("savings.savings", "savings", "0");
        }
        if (names.contains("incomes")) {
            OperationsQuery.OperationsFilter operations = currencyBalanceQuery(helper, "incomes", "incomes");
            operations.filterType(OperationType.Income);
            operations.filterDateRange(dateRange);
            operations.applyFilter(filter, OperationType.Income, false);
            SelectQuery dataRequest = operations.getProvider();
            joinOnId(selectQuery, dataRequest, "currency_id");
            selectQuery.selectIfNull("incomes.incomes", "incomes", "0");
        }
        if (names.contains("expenses")) {
            OperationsQuery.OperationsFilter operations = currencyBalanceQuery(helper, "expenses", "expenses");
            operations.filterType(OperationType.Expense);
            operations.filterDateRange(dateRange);
            operations.applyFilter(filter, OperationType.Expense, false);
            SelectQuery dataRequest = operations.getProvider();
            joinOnId(selectQuery, dataRequest, "currency_id");
            selectQuery.selectIfNull("expenses.expenses", "expenses", "0");
        }
        if (names.contains("budget")) {
            // Joins the budgets table directly; `category_id IS NULL` keeps only budget rows
            // without a category. The amount is selected without IFNULL, so a currency without
            // such a budget gets NULL.
            selectQuery.leftJoin(TableDefinition.Budgets.getTableName(), selectQuery.getAlias() + "._id = " + TableDefinition.Budgets.getTableName() + ".currency_id AND " +
                    TableDefinition.Budgets.getTableName() + ".category_id IS NULL AND " +
                    TableDefinition.Budgets.getTableName() + ".delete_time IS NULL");
            selectQuery.selectAs(TableDefinition.Budgets.getTableName() + ".amount", "budget");
        }
        if (names.contains("transfer_from")) {
            OperationProvider.OperationQuery operations = fromTransferQuery(helper, "transfer_from", "transfer_from");
            // Only the date range applies to transfers; the Filter is not passed to them.
            operations.filterByDateRange(dateRange);
            SelectQuery dataRequest = operations.getProvider();
            joinOnId(selectQuery, dataRequest, "currency_id");
            selectQuery.selectIfNull("transfer_from.transfer_from", "transfer_from", "0");
        }
        if (names.contains("transfer_to")) {
            OperationProvider.OperationQuery operations = toTransferQuery(helper, "transfer_to", "transfer_to");
            operations.filterByDateRange(dateRange);
            SelectQuery dataRequest = operations.getProvider();
            joinOnId(selectQuery, dataRequest, "to_currency_id");
            selectQuery.selectIfNull("transfer_to.transfer_to", "transfer_to", "0");
        }
        if (names.contains("currencyTitle")) {
            selectQuery.selectAs("title", "currencyTitle");
        }
        if (names.contains(BaseColumns._ID)) {
            selectQuery.selectAs(BaseColumns._ID, BaseColumns._ID);
        }
        // The returned cursor stays open; the caller must close it.
        query.orderByPosition();
        return query.execute();
    }
}
