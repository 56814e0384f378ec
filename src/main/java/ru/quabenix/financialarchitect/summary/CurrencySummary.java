/*
 * Computes one currency's summary figures with aggregate SQL queries over the accounts, credits,
 * budgets and operations tables. The constructor calls load at once, so creating an instance runs
 * all eleven queries on the calling thread, and the getters only return stored values. Every query
 * filters on the currency id and skips rows with a delete_time, and readSum turns each cursor into
 * one long. Only income and expenses use the given period; account, budget and credit figures
 * cover all non-deleted rows, and the six-month average uses its own twelve-month window.
 */
package ru.quabenix.financialarchitect.summary;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.database.QueryBuilder;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.loader.UriChangeObserver;
import ru.quabenix.financialarchitect.util.DateUtils;

public class CurrencySummary
{
    /**
     * Must be non-null, since every query reads its id.
     */
    private Currency currency;
    /**
     * Read only by sumIncome and sumExpenses.
     */
    private DateRange period;

    /**
     * Remaining credit debt plus positive balances of type 2 accounts.
     */
    private long totalDebts;
    /**
     * Original sums of credits open past now plus limits of type 2 accounts with a positive
     * amount.
     */
    private long totalCredits;
    /**
     * Balances of type 0 and type 1 accounts together, the same rows cash and savings split
     * between them.
     */
    private long assets;
    private long savings;
    private long budgets;
    /**
     * Average monthly expense of the last twelve months, times six.
     */
    private long averageSixMonths;
    private long cash;
    private long income;
    private long expenses;

    private Context context;
    private UriChangeObserver dataSource;

    /**
     * Fields are assigned before load because every query reads context, dataSource, currency or
     * period.
     */
    public CurrencySummary(Currency currency, DateRange period,
        Context context, UriChangeObserver dataSource)
    {
        this.context = context;
        this.dataSource = dataSource;
        this.currency = currency;
        this.period = period;
        load();
    }

    /**
     * The steps do not depend on each other; each stores one figure.
     */
    private void load()
    {
        assets = sumAllAccounts();
        savings = sumSavingsAccounts();
        cash = sumCashAccounts();
        expenses = sumExpenses();
        income = sumIncome();
        budgets = sumBudgets();
        averageSixMonths = computeAverageSixMonths();
        totalCredits = computeTotalCredits();
        totalDebts = computeTotalDebts();
    }

    private long sumBudgets()
    {
        QueryBuilder query = QueryBuilder.forTable(context,
            "budgets");
        query.forEachUri(dataSource);

        query.addColumns("SUM(amount) as amount_sum");
        query.whereEquals("currency_id", currency.getId());
        // Only budgets not tied to a category are summed.
        query.whereNull("category_id");
        query.whereNull("delete_time");

        return readSum(query.rawQuery2());
    }

    private long sumCreditLimits()
    {
        QueryBuilder query = QueryBuilder.forTable(context,
            "accounts");
        query.forEachUri(dataSource);

        query.addColumns("SUM(credit_card_limit) as amount_sum");
        query.whereEquals("currency_id", currency.getId());
        query.whereEquals("type", (byte) 2);
        // Only type 2 accounts with a positive amount add their limit, the same filter
        // sumCreditCardAccounts uses for balances.
        query.addWhere("amount > 0");
        query.whereNull("delete_time");

        return readSum(query.rawQuery2());
    }

    private long sumCreditCardAccounts()
    {
        QueryBuilder query = QueryBuilder.forTable(context,
            "accounts");
        query.forEachUri(dataSource);

        query.addColumns("SUM(amount) as amount_sum");
        query.whereEquals("type", (byte) 2);
        query.whereEquals("currency_id", currency.getId());
        query.addWhere("amount > 0");
        query.whereNull("delete_time");

        return readSum(query.rawQuery2());
    }

    private long sumCreditDebt()
    {
        QueryBuilder query = QueryBuilder.forTable(context,
            "credits");
        query.forEachUri(dataSource);

        query.addColumns("SUM(debt_sum) as amount_sum");
        query.whereEquals("currency_id", currency.getId());
        query.addWhere("debt_remain > 0");
        // Credits with something left to pay whose close_date lies after the current time in
        // milliseconds; debt_sum, not the remaining amount, is summed.
        query.addWhere("close_date > ?",
            new Date().getTime());
        query.whereNull("delete_time");

        return readSum(query.rawQuery2());
    }

    private long sumCreditRemaining()
    {
        QueryBuilder query = QueryBuilder.forTable(context,
            "credits");
        query.forEachUri(dataSource);

        query.addColumns("SUM(debt_remain) as amount_sum");
        query.whereEquals("currency_id", currency.getId());
        // Unlike sumCreditDebt there is no close_date check, so credits past that date still count
        // while debt_remain is positive.
        query.addWhere("debt_remain > 0");
        query.whereNull("delete_time");

        return readSum(query.rawQuery2());
    }

    private long computeTotalCredits()
    {
        // Two separate queries added together, both for this currency.
        return sumCreditDebt() + sumCreditLimits();
    }

    // Average monthly expense of the last year, scaled to six months
    private long computeAverageSixMonths()
    {
        List<Long> sums = loadMonthlyExpenses();

        // Only months that have expense rows count in the divisor. Integer division truncates
        // before the result is scaled by 6. Example: months of 300 and 601 give 450 and then 2700.
        if (sums.size() == 0) return 0L;

        long avg = 0L;

        for (Long sum : sums)
        {
            avg += sum;
        }

        return (avg / sums.size()) * 6;
    }

    private long sumIncome()
    {
        QueryBuilder query = QueryBuilder.forTable(context,
            "operations");
        query.forEachUri(dataSource);

        query.addColumns("SUM(amount) as amount_sum");
        query.whereEquals("currency_id", currency.getId());
        query.whereEquals("type", (byte) 0);
        query.whereBetween("date",
            period.getStart().getTime(),
            period.getEnd().getTime());
        query.whereNull("delete_time");

        return readSum(query.rawQuery2());
    }

    private long sumExpenses()
    {
        QueryBuilder query = QueryBuilder.forTable(context,
            "operations");
        query.forEachUri(dataSource);

        query.addColumns("SUM(amount) as amount_sum");
        query.whereEquals("currency_id", currency.getId());
        query.whereEquals("type", (byte) 1);
        query.whereBetween("date",
            period.getStart().getTime(),
            period.getEnd().getTime());
        query.whereNull("delete_time");

        return readSum(query.rawQuery2());
    }

    private long sumCashAccounts()
    {
        QueryBuilder query = QueryBuilder.forTable(context,
            "accounts");
        query.forEachUri(dataSource);

        query.addColumns("SUM(amount) as amount_sum");
        query.whereEquals("currency_id", currency.getId());
        query.whereEquals("type", (byte) 0);
        query.whereNull("delete_time");

        return readSum(query.rawQuery2());
    }

    /**
     * Two separate queries: remaining debt of all credits with debt_remain above 0, plus positive
     * type 2 balances.
     */
    private long computeTotalDebts()
    {
        return sumCreditRemaining() + sumCreditCardAccounts();
    }

    private long sumSavingsAccounts()
    {
        QueryBuilder query = QueryBuilder.forTable(context,
            "accounts");
        query.forEachUri(dataSource);

        query.addColumns("SUM(amount) as amount_sum");
        query.whereEquals("currency_id", currency.getId());
        query.whereEquals("type", (byte) 1);
        query.whereNull("delete_time");

        return readSum(query.rawQuery2());
    }

    private long sumAllAccounts()
    {
        QueryBuilder query = QueryBuilder.forTable(context,
            "accounts");
        query.forEachUri(dataSource);

        query.addColumns("SUM(amount) as amount_sum");
        // Types 0 and 1 in one query, matching the rows sumCashAccounts and sumSavingsAccounts
        // read separately.
        query.whereIn("type",
            (byte) 0, (byte) 1);
        query.whereEquals("currency_id", currency.getId());
        query.whereNull("delete_time");

        return readSum(query.rawQuery2());
    }

    private List<Long> loadMonthlyExpenses()
    {
        int offset = DateUtils.getShiftFromDeviceZoneSeconds();
        DateRange previousMonth = previousMonthRange();

        QueryBuilder query = QueryBuilder.forTable(context,
            "operations");
        query.forEachUri(dataSource);
        // This uses the same millisecond-to-local-month conversion as ReportBuilder, so one row is
        // produced per month that has expenses.
        String columns = "SUM(amount) as amount_sum"
            +", strftime('%Y.%m',"
            +" (date / 1000) + "+offset+","
            +" 'unixepoch', 'localtime') as period";
        query.addColumns(columns);
        query.whereEquals("type", (byte) 1);
        query.whereEquals("currency_id", currency.getId());
        query.whereNull("delete_time");
        query.whereBetween("date",
            previousMonth.getStart().getTime(),
            previousMonth.getEnd().getTime());
        // Grouping on the month key gives one sum per month; months without expenses return no row
        // and so do not lower the average.
        query.groupBy("period");

        Cursor cursor = query.rawQuery2();
        List<Long> sums = new ArrayList<>();
        while (cursor.moveToNext())
        {
            sums.add(cursor.getLong(
                cursor.getColumnIndex("amount_sum")));
        }
        cursor.close();

        return sums;
    }

    // One year ending with the last second of the previous month
    private DateRange previousMonthRange()
    {
        Calendar calendar = Calendar.getInstance();
        // The time is set to 23:59:59 before the month shift; milliseconds keep their current
        // value.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.add(Calendar.MONTH, -1);
        // Stepping back a month can clamp the day, for example from day 31 into a 30-day month
        // gives day 30, so the day is then set to that month's last day.
        calendar.set(Calendar.DAY_OF_MONTH,
            calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date endDate = calendar.getTime();

        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        // Adding one day to that last day and then going back one year lands on day 1 of the current
        // month a year earlier. This covers 12 whole months and works for February too.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.YEAR, -1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Date startDate = cal.getTime();

        return new DateRange(startDate, endDate);
    }

    /**
     * Keeps the value of the last row; these aggregate queries return one row, and a cursor
     * without rows leaves 0. The cursor is closed here, so callers pass it straight from
     * rawQuery2.
     */
    private long readSum(Cursor cursor)
    {
        long sum = 0;
        while (cursor.moveToNext())
        {
            sum = cursor.getLong(
                cursor.getColumnIndex("amount_sum"));
        }
        cursor.close();
        return sum;
    }

    public long getSavings()
    {
        return savings;
    }

    public long getAssets()
    {
        return assets;
    }

    public long getBudgets()
    {
        return budgets;
    }

    public Currency getCurrency()
    {
        return currency;
    }

    public long getTotalCredits()
    {
        return totalCredits;
    }

    public long getAverageSixMonths()
    {
        return averageSixMonths;
    }

    public long getIncome()
    {
        return income;
    }

    public long getExpenses()
    {
        return expenses;
    }

    public long getCash()
    {
        return cash;
    }

    public long getTotalDebts()
    {
        return totalDebts;
    }

    /**
     * The result is negative when expenses exceed budgets.
     */
    public long getRemainingBudget()
    {
        // Example: budgets of 5000 and expenses of 6200 give -1200.
        return budgets - expenses;
    }
}
