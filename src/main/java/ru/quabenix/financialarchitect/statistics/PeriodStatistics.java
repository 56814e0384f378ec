/*
 * Builds per-period series of income, expenses, transfers and balance for one currency over a date
 * range, along with their totals. load() stores the currency, range and filter, builds the ordered
 * list of period keys, then runs grouped SQL sums on the operations table. readPeriods turns each
 * cursor into a map aligned to those keys. The add, subtract and scale helpers then combine the
 * maps key by key. Results stay in fields read by the getters, so they reflect the last load()
 * call and are null before one.
 */
package ru.quabenix.financialarchitect.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.loader.UriChangeObserver;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.database.QueryBuilder;

public class PeriodStatistics {

    private Context context;
    /**
     * Registered on every query through forEachUri.
     */
    private UriChangeObserver database;

    private Currency currency;
    private DateRange dateRange;

    /**
     * Ordered period keys from buildPeriods. Every derived map has exactly these keys, in this
     * order.
     */
    private List<String> periods;

    private Map<String, Long> incomeByPeriod;
    /**
     * Holds negated sums after load(), so the balance is just the sum of the other three series.
     */
    private Map<String, Long> expensesByPeriod;
    private Map<String, Long> transfersByPeriod;
    private Map<String, Long> balanceByPeriod;

    private long incomeTotal;
    private long expensesTotal;
    private long transfersTotal;
    private long balanceTotal;

    private Filter filter;

    public PeriodStatistics(Context context, UriChangeObserver database) {
        this.context = context;
        this.database = database;
    }

    /**
     * Adds every entry. An empty map gives 0.
     */
    private long sumValues(Map<String, Long> data) {
        long sum = 0;
        for (Map.Entry<String, Long> entry : data.entrySet())
            sum += entry.getValue();

        return sum;
    }

    /**
     * Outgoing side of transfers for this currency. It sums amount over transfers leaving this
     * currency for another one, plus transfers staying within it, filtered by source account.
     */
    private Map<String, Long> computeTransfersNet() {
        Map<String, Long> transfersByCurrency = queryCurrencyTotals();
        Map<String, Long> transfersFrom = queryTransfersOutbound();

        return addValues(transfersFrom, transfersByCurrency);
    }

    /**
     * Incoming side of transfers. It sums to_amount over transfers arriving from another currency,
     * plus transfers within this currency, filtered by destination account.
     */
    private Map<String, Long> computeTransfersPrimaryNet() {
        Map<String, Long> transfersByCurrency = queryTransfersAll();
        Map<String, Long> transfersTo = queryTransfersInbound();

        return addValues(transfersTo, transfersByCurrency);
    }

    private Map<String, Long> queryTransfersInbound() {
        int offset = DateUtils.getShiftFromDeviceZoneSeconds();
        QueryBuilder query = QueryBuilder.forTable(context, "operations");
        query.forEachUri(database);
        // date is stored in milliseconds, so it is divided by 1000 and shifted by the device-zone
        // offset in seconds. strftime then formats it into a period key with the same shape as
        // buildPeriods produces.
        query.addColumns("SUM(to_amount) as amount_sum, "
                + "strftime('" + datePattern(dateRange) +
                "', (date / 1000) + " + offset + ", 'unixepoch', 'localtime')"
                + " as period");
        query.whereEquals("type", (byte) 2);
        query.whereEquals("to_currency_id", currency.getId());
        query.whereNotEquals("currency_id", currency.getId());
        query.whereNull("delete_time");
        query.whereBetween("date", dateRange.getStart().getTime(), dateRange.getEnd().getTime());
        // An empty account list means no account restriction. Incoming transfers are matched on
        // the destination account.
        if (!filter.getAccountIds().isEmpty())
            query.whereIn("to_account_id", filter.getAccountIds());
        query.groupBy("period");
        query.orderBy(true, "period");

        return readPeriods(query.rawQuery2());
    }

    private Map<String, Long> queryTransfersAll() {
        int offset = DateUtils.getShiftFromDeviceZoneSeconds();
        QueryBuilder query = QueryBuilder.forTable(context, "operations");
        query.forEachUri(database);
        query.addColumns("SUM(to_amount) as amount_sum, "
                + "strftime('" + datePattern(dateRange) +
                "', (date / 1000) + " + offset + ", 'unixepoch', 'localtime')"
                + " as period");
        query.whereEquals("type", (byte) 2);
        query.whereEquals("to_currency_id", currency.getId());
        query.whereEquals("currency_id", currency.getId());
        query.whereNull("delete_time");
        query.whereBetween("date", dateRange.getStart().getTime(), dateRange.getEnd().getTime());
        if (!filter.getAccountIds().isEmpty())
            query.whereIn("to_account_id", filter.getAccountIds());
        query.groupBy("period");
        query.orderBy(true, "period");

        return readPeriods(query.rawQuery2());
    }

    /**
     * Called with type 0 for income and type 1 for expenses. It sums amount over rows in this
     * currency, filtered by source account.
     */
    private Map<String, Long> queryByType(byte type) {
        int offset = DateUtils.getShiftFromDeviceZoneSeconds();
        QueryBuilder query = QueryBuilder.forTable(context, "operations");
        query.forEachUri(database);
        query.addColumns("SUM(amount) as amount_sum, "
                + "strftime('" + datePattern(dateRange) +
                "', (date / 1000) + " + offset + ", 'unixepoch', 'localtime')"
                + " as period");
        query.whereEquals("type", type);
        query.whereEquals("currency_id", currency.getId());
        query.whereNull("delete_time");
        query.whereBetween("date", dateRange.getStart().getTime(), dateRange.getEnd().getTime());
        if (!filter.getAccountIds().isEmpty())
            query.whereIn("account_id", filter.getAccountIds());
        query.groupBy("period");
        query.orderBy(true, "period");

        return readPeriods(query.rawQuery2());
    }

    private Map<String, Long> queryCurrencyTotals() {
        int offset = DateUtils.getShiftFromDeviceZoneSeconds();
        QueryBuilder query = QueryBuilder.forTable(context, "operations");
        query.forEachUri(database);
        query.addColumns("SUM(amount) as amount_sum, "
                + "strftime('" + datePattern(dateRange) +
                "', (date / 1000) + " + offset + ", 'unixepoch', 'localtime')"
                + " as period");
        query.whereEquals("type", (byte) 2);
        query.whereEquals("currency_id", currency.getId());
        query.whereEquals("to_currency_id", currency.getId());
        query.whereNull("delete_time");
        query.whereBetween("date", dateRange.getStart().getTime(), dateRange.getEnd().getTime());
        // Here same-currency transfers are filtered by account_id, while queryTransfersAll filters
        // them by to_account_id. So with an account filter, a transfer between two listed accounts
        // counts on both sides, and one from an unlisted account into a listed account counts only
        // as incoming.
        if (!filter.getAccountIds().isEmpty())
            query.whereIn("account_id", filter.getAccountIds());
        query.groupBy("period");
        query.orderBy(true, "period");

        return readPeriods(query.rawQuery2());
    }

    private Map<String, Long> queryTransfersOutbound() {
        int offset = DateUtils.getShiftFromDeviceZoneSeconds();
        QueryBuilder query = QueryBuilder.forTable(context, "operations");
        query.forEachUri(database);
        query.addColumns("SUM(amount) as amount_sum, "
                + "strftime('" + datePattern(dateRange) +
                "', (date / 1000) + " + offset + ", 'unixepoch', 'localtime')"
                + " as period");
        query.whereEquals("type", (byte) 2);
        query.whereEquals("currency_id", currency.getId());
        query.whereNotEquals("to_currency_id", currency.getId());
        query.whereNull("delete_time");
        query.whereBetween("date", dateRange.getStart().getTime(), dateRange.getEnd().getTime());
        if (!filter.getAccountIds().isEmpty())
            query.whereIn("account_id", filter.getAccountIds());
        query.groupBy("period");
        query.orderBy(true, "period");

        return readPeriods(query.rawQuery2());
    }

    /**
     * Produces a map with exactly the keys of periods, in order, with 0 where the query returned
     * no row. Rows whose key is not in periods are dropped. This is what lets the arithmetic
     * helpers unbox get(period) without null checks.
     */
    private Map<String, Long> fillMissingPeriods(Map<String, Long> original) {
        Map<String, Long> filledMap = new LinkedHashMap<>();

        for (String period : periods) {
            long amount = 0;
            if (original.containsKey(period))
                amount = original.get(period);

            filledMap.put(period, amount);
        }

        return filledMap;
    }

    /**
     * Must agree with buildPeriods: a range of more than 31 days groups by month, otherwise by
     * day. That way SQL keys and Java keys have the same shape.
     */
    private String datePattern(DateRange range) {
        int daysCount = range.count(DateRange.RangeUnit.DAY);
        if (daysCount > 31)
            return "%Y.%m";
        else
            return "%Y.%m.%d";
    }

    /**
     * The cursor is closed in finally even if reading fails. The raw map is then aligned to
     * periods.
     */
    private Map<String, Long> readPeriods(Cursor cursor) {
        Map<String, Long> map = new LinkedHashMap<>();
        try {
            while (cursor.moveToNext())
                map.put(cursor.getString(cursor.getColumnIndex("period")),
                        cursor.getLong(cursor.getColumnIndex("amount_sum")));
        } finally {
            cursor.close();
        }

        return fillMissingPeriods(map);
    }

    /**
     * Expects original to contain every period key, as maps from readPeriods do. It is used with
     * -1 to negate expenses, so 200 becomes -200.
     */
    private Map<String, Long> scaleValues(Map<String, Long> original, long multiplier) {
        Map<String, Long> filledMap = new LinkedHashMap<>();

        for (String period : periods) {
            long amount = original.get(period) * multiplier;

            filledMap.put(period, amount);
        }

        return filledMap;
    }

    /**
     * Computes value1 minus value2 key by key over periods. For example, incoming 500 and outgoing
     * 300 in one period give 200.
     */
    private Map<String, Long> subtractValues(Map<String, Long> value1, Map<String, Long> value2) {
        Map<String, Long> map = new LinkedHashMap<>();

        for (String period : periods) {
            long amount = value1.get(period) - value2.get(period);

            map.put(period, amount);
        }

        return map;
    }

    /**
     * Like subtractValues, it needs both maps to hold every period key.
     */
    private Map<String, Long> addValues(Map<String, Long> value1, Map<String, Long> value2) {
        Map<String, Long> map = new LinkedHashMap<>();

        for (String period : periods) {
            long amount = value1.get(period) + value2.get(period);

            map.put(period, amount);
        }

        return map;
    }

    /**
     * periods and filter must be set before the queries run, because every query reads filter and
     * readPeriods aligns its output to periods. For example, in one period, income 500, expenses
     * 200 (stored as -200), incoming transfers 100 and outgoing transfers 40 give transfers of 60
     * and a balance of 500 - 200 + 60 = 360.
     */
    public void load(Currency currency, DateRange dateRange, Filter filter) {
        this.currency = currency;
        this.dateRange = dateRange;
        this.periods = buildPeriods(dateRange);
        this.filter = filter;

        incomeByPeriod = queryByType((byte) 0);
        expensesByPeriod = queryByType((byte) 1);
        expensesByPeriod = scaleValues(expensesByPeriod, -1L);
        transfersByPeriod = computeTransfersPrimaryNet();
        Map<String, Long> transfersAdj = computeTransfersNet();
        transfersByPeriod = subtractValues(transfersByPeriod, transfersAdj);
        balanceByPeriod = addValues(incomeByPeriod, expensesByPeriod);
        balanceByPeriod = addValues(balanceByPeriod, transfersByPeriod);

        incomeTotal = sumValues(incomeByPeriod);
        expensesTotal = sumValues(expensesByPeriod);
        transfersTotal = sumValues(transfersByPeriod);
        balanceTotal = sumValues(balanceByPeriod);
    }

    public Map<String, Long> getBalanceByPeriod() {
        return balanceByPeriod;
    }

    public long getBalanceTotal() {
        return balanceTotal;
    }

    public Currency getCurrency() {
        return currency;
    }

    @SuppressLint("SimpleDateFormat")
    protected List<String> buildPeriods(DateRange range) {
        List<String> periods = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

        int daysCount = range.count(DateRange.RangeUnit.DAY);
        if (daysCount > 31) {
            range.setStep(DateRange.RangeUnit.MONTH, 1);
            format = new SimpleDateFormat("yyyy.MM");
        } else {
            range.setStep(DateRange.RangeUnit.DAY, 1);
        }
        for (Date date : range)
            periods.add(format.format(date));

        return periods;
    }

    public Map<String, Long> getExpensesByPeriod() {
        return expensesByPeriod;
    }

    public long getExpensesTotal() {
        return expensesTotal;
    }

    public Map<String, Long> getIncomeByPeriod() {
        return incomeByPeriod;
    }

    public long getIncomeTotal() {
        return incomeTotal;
    }

    public Map<String, Long> getTransfersByPeriod() {
        return transfersByPeriod;
    }

    public long getTransfersTotal() {
        return transfersTotal;
    }
}
