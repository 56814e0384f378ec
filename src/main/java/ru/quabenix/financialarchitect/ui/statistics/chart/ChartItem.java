/*
 * Turns one PeriodStatistics result into a titled line chart for the cash flow list. The
 * constructor stores the visibility flags first. It then builds a title from the balance total and
 * the currency, and a filled LineChartRenderer with one series per enabled flag. Each series takes
 * its points from a map of period keys to amounts, and each key becomes a month or a day label.
 */
package ru.quabenix.financialarchitect.ui.statistics.chart;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.chart.ChartRenderer;
import ru.quabenix.financialarchitect.chart.line.LineChartRenderer;
import ru.quabenix.financialarchitect.chart.line.LineSeries;
import ru.quabenix.financialarchitect.statistics.PeriodStatistics;

public class ChartItem {
    private String title;
    private ChartRenderer chart;

    private Context context;

    private boolean showCashFlow;
    private boolean showIncome;
    private boolean showExpense;
    private boolean showTransfer;

    /**
     * The flags and the context are assigned before buildChart, because createSeriesList and
     * buildChart both read them.
     */
    public ChartItem(Context context, PeriodStatistics ledger, boolean showCashFlow, boolean showIncome, boolean showExpense, boolean showTransfer) {
        this.context = context;
        this.showCashFlow = showCashFlow;
        this.showIncome = showIncome;
        this.showExpense = showExpense;
        this.showTransfer = showTransfer;

        long total = ledger.getBalanceTotal();
        title = context.getResources().getString(R.string.cashFlow) + " " + Money.formatWithCurrency(total, ledger.getCurrency().getTitle());
        chart = buildChart(ledger);
    }

    private ChartRenderer buildChart(PeriodStatistics ledger) {
        List<LineSeries> series = createSeriesList(ledger);

        LineChartRenderer chart = new LineChartRenderer(series);
        chart.enableFill();
        chart.setTextColor(LocaleContextWrapper.resolveColor(context, R.attr.primaryText));
        return chart;
    }

    /**
     * A key of length 7 is treated as a month: ".01" is appended so it parses as the first day of
     * that month, and it is labelled with the short month name. Any other key is parsed as a full
     * dotted date and labelled with its day of month.
     */
    private String formatPeriod(String period) {
        String result;
        if (period.length() == 7) {
            result = DateUtils.formatShortMonth(DateUtils.parseDottedDate(period + ".01"));
        } else {
            result = DateUtils.formatDayOfMonth(DateUtils.parseDottedDate(period));
        }
        return result;
    }

    /**
     * The legend name joins the title with the series total, formatted with an empty currency, so
     * the currency name appears only in the item title.
     */
    private LineSeries createSeries(String title, Map<String, Long> data, int color) {
        LineSeries s = new LineSeries(createPoints(data));
        s.setName(title + " " + Money.formatWithCurrency(s.getTotal(), ""));
        s.setColor(color);
        return s;
    }

    /**
     * Series are added in a fixed order (income, expense, transfer, cash flow), each only when its
     * flag is set. If all four flags are false the list is empty. ChartVisibilityAction never
     * stores that state, because it resets an empty selection to all lines.
     */
    private List<LineSeries> createSeriesList(PeriodStatistics ledger) {
        List<LineSeries> list = new ArrayList<>();
        if (showIncome)
            list.add(createSeries(context.getResources().getString(R.string.income), ledger.getIncomeByPeriod(), LocaleContextWrapper.resolveColor(context, R.attr.chartIncome)));

        if (showExpense)
            list.add(createSeries(context.getResources().getString(R.string.expense), ledger.getExpensesByPeriod(), LocaleContextWrapper.resolveColor(context, R.attr.chartExpense)));

        if (showTransfer)
            list.add(createSeries(context.getResources().getString(R.string.transfer), ledger.getTransfersByPeriod(), LocaleContextWrapper.resolveColor(context, R.attr.chartTransfers)));

        if (showCashFlow)
            list.add(createSeries(context.getResources().getString(R.string.cashFlow), ledger.getBalanceByPeriod(), LocaleContextWrapper.resolveColor(context, R.attr.chartCashflow)));

        return list;
    }

    /**
     * Points follow the map's iteration order, so the chart's x order depends on the map the
     * statistics return. Each key becomes a label through formatPeriod, and each value is used as
     * it is.
     */
    private List<LineSeries.LineEntry> createPoints(Map<String, Long> data) {
        List<LineSeries.LineEntry> points = new ArrayList<>();
        for (Map.Entry<String, Long> entry : data.entrySet()) {
            LineSeries.LineEntry point = new LineSeries.LineEntry();
            point.label = formatPeriod(entry.getKey());
            point.value = entry.getValue();
            points.add(point);
        }
        return points;
    }

    public ChartRenderer getChart() {
        return chart;
    }

    public String getTitle() {
        return title;
    }
}
