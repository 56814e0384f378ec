/*
 * Base for one chart entry in the list. The constructor stores its inputs, sums every period row
 * of every category group into total, builds the title from the name and the formatted total, and
 * then asks the subclass for a renderer through createChart. buildPeriodLabels and formatDate give
 * subclasses the period slots that the report rows are keyed by.
 */
package ru.quabenix.financialarchitect.ui.operationchart;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.quabenix.financialarchitect.chart.ChartRenderer;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.statistics.ReportBuilder;

public abstract class ChartItem {
    protected ChartRenderer chart;
    protected Context context;
    protected String title;
    protected DateRange period;
    protected Long total;
    protected Map<Long, String> labels;
    protected String name;

    public ChartItem(Context context, ReportBuilder.CurrencyGroup currencyGroup, Map<Long, String> labels,
                     DateRange period, String currencyTitle, String name) {
        this.context = context;
        this.period = period;
        this.labels = labels;
        this.name = name;
        this.total = sumTotals(currencyGroup);
        title = name + " " + Money.formatWithCurrency(total, currencyTitle);
        // createChart runs last because the subclass implementations read context, period, labels
        // and name, which must already be assigned above.
        chart = createChart(currencyGroup);
    }

    protected Long sumTotals(ReportBuilder.CurrencyGroup currencyGroup) {
        Long total = 0L;
        for (Map.Entry<Long, ReportBuilder.CategoryGroup> rootCategory : currencyGroup.categoryGroups.entrySet()) {
            for (Map.Entry<String, ReportBuilder.PeriodRow> periodRow : rootCategory.getValue().periodRows.entrySet()) {
                total += periodRow.getValue().amount;
            }
        }
        return total;
    }

    protected abstract ChartRenderer createChart(ReportBuilder.CurrencyGroup currencyGroup);

    /**
     * Spans over 31 days get one slot per month keyed "yyyy.MM", shorter ones get one slot per day
     * keyed "yyyy.MM.dd". The keys are the raw strings used to look up PeriodRow entries, and the
     * values are display text. The step is set on the given period before it is iterated.
     */
    protected LinkedHashMap<String, String> buildPeriodLabels(DateRange period) {
        LinkedHashMap<String, String> labels = new LinkedHashMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        if (period.count(DateRange.RangeUnit.DAY) > 31) {
            //Show labels without day of month
            period.setStep(DateRange.RangeUnit.MONTH, 1);
            format = new SimpleDateFormat("yyyy.MM");
        } else {
            period.setStep(DateRange.RangeUnit.DAY, 1);
        }

        for (Date date : period) {
            String dateStr = format.format(date);
            labels.put(dateStr, formatDate(dateStr));
        }

        return labels;
    }

    protected String formatDate(String dateStr) {
        // Seven characters is the length of a "yyyy.MM" key from buildPeriodLabels; appending
        // ".01" gives the parser the full ten-character dotted day form.
        if (dateStr.length() == 7) { // short
            return DateUtils.formatShortMonth(DateUtils.parseDottedDate(dateStr + ".01"));
        } else {
            return DateUtils.formatDayOfMonth(DateUtils.parseDottedDate(dateStr));
        }
    }

    public ChartRenderer getChart() {
        return chart;
    }

    public String getTitle() {
        return title;
    }
}
