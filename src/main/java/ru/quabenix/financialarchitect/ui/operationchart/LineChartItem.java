/*
 * Draws one line series per category group across the period's day or month slots, plus a leading
 * total series when there are several. buildBarSeries gets the slots from buildPeriodLabels, and
 * buildSeriesValues fills each slot from the group's period rows. createChart wraps the series in
 * a LineChartRenderer, sorts them by total, and applies theme colours and fill.
 */
package ru.quabenix.financialarchitect.ui.operationchart;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.chart.ChartRenderer;
import ru.quabenix.financialarchitect.chart.line.LineChartRenderer;
import ru.quabenix.financialarchitect.chart.line.LineSeries;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.statistics.ReportBuilder;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class LineChartItem extends ChartItem {

    public LineChartItem(Context context, ReportBuilder.CurrencyGroup currencyGroup, Map<Long, String> labels,
                         DateRange period, String currencyTitle, String name) {
        super(context, currencyGroup, labels, period, currencyTitle, name);
    }

    @Override
    protected ChartRenderer createChart(ReportBuilder.CurrencyGroup currencyGroup) {
        List<LineSeries> series = buildBarSeries(currencyGroup);

        LineChartRenderer chartRenderer = new LineChartRenderer(series);

        chartRenderer.sortByTotal();
        // The colour count is taken after the total row may have been inserted, so it covers every
        // series including the total.
        chartRenderer.setColors(UiHelper.getChartColors(context, series.size(), R.attr.chartColors));
        chartRenderer.setTextColor(LocaleContextWrapper.resolveColor(context, R.attr.primaryText));
        chartRenderer.enableFill();

        return chartRenderer;
    }

    /**
     * Sums the series entry by entry at the same index. Every series was built from the same
     * periodLabels, so index i is the same period in each and all have equal length. Example:
     * series [3, 0] and [2, 5] give a total row [5, 5].
     */
    private void addTotalRow(List<LineSeries> series) {
        List<LineSeries.LineEntry> totalEntries = new ArrayList<>();

        for (LineSeries row : series) {
            for (int i = 0; i < row.getEntries().size(); i++) {
                LineSeries.LineEntry totalEntry;
                if (totalEntries.size() <= i) {
                    totalEntry = new LineSeries.LineEntry();
                    totalEntries.add(totalEntry);
                } else {
                    totalEntry = totalEntries.get(i);
                }
                // Each row writes the same slot label here, so the last one written is identical
                // to the first.
                totalEntry.label = ((LineSeries.LineEntry) row.getEntries().get(i)).label;
                totalEntry.value += ((LineSeries.LineEntry) row.getEntries().get(i)).value;
            }
        }

        LineSeries totalRow = new LineSeries(totalEntries);

        totalRow.setName(name + " " + Money.formatWithCurrency(totalRow.getTotal(), ""));
        // The total row is inserted at the front before createChart applies sortByTotal.
        series.add(0, totalRow);
    }

    private List<LineSeries> buildBarSeries(ReportBuilder.CurrencyGroup currencyGroup) {
        List<LineSeries> series = new ArrayList<>();
        LinkedHashMap<String, String> periodLabels = buildPeriodLabels(period);
        for (Map.Entry<Long, ReportBuilder.CategoryGroup> rootCategory : currencyGroup.categoryGroups.entrySet()) {
            long categoryId = rootCategory.getKey();

            List<LineSeries.LineEntry> List = buildSeriesValues(periodLabels, rootCategory);

            LineSeries seriesRow = new LineSeries(List);
            // The series name is the category's label from the filtered label map, which contains
            // every id of this group, followed by the series sum formatted without a currency.
            seriesRow.setName(labels.get(categoryId) + " " + Money.formatWithCurrency(seriesRow.getTotal(), ""));

            series.add(seriesRow);
        }

        // A single series already equals the total, so the total row is only added for two or
        // more.
        if (series.size() > 1) {
            addTotalRow(series);
        }

        return series;
    }

    private List<LineSeries.LineEntry> buildSeriesValues(LinkedHashMap<String, String> periodLabels,
                                                         Map.Entry<Long, ReportBuilder.CategoryGroup> rootCategory) {
        List<LineSeries.LineEntry> List = new ArrayList<>();
        for (Map.Entry<String, String> periodEntry : periodLabels.entrySet()) {
            long value = 0;
            LineSeries.LineEntry seriesRow = new LineSeries.LineEntry();
            seriesRow.label = periodEntry.getValue();
            // The lookup uses the raw slot key, so it matches only when the report rows use the
            // same date format. A missing slot stays 0, which keeps one entry per slot in every
            // series.
            ReportBuilder.PeriodRow row = rootCategory.getValue().periodRows.get(periodEntry.getKey());
            if (row != null) {
                value = row.amount;
            }
            seriesRow.value = value;
            List.add(seriesRow);
        }

        return List;
    }

}
