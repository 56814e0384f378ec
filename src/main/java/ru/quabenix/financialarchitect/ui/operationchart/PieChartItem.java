/*
 * Shows one pie slice per category group, each valued at the sum of all of that group's period
 * rows. createChart wraps the slices in a PieChartRenderer sorted by value and applies theme
 * colours and text colour.
 */
package ru.quabenix.financialarchitect.ui.operationchart;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.chart.ChartRenderer;
import ru.quabenix.financialarchitect.chart.pie.PieChartRenderer;
import ru.quabenix.financialarchitect.chart.pie.PieSlice;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.statistics.ReportBuilder;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class PieChartItem extends ChartItem {

    public PieChartItem(Context context, ReportBuilder.CurrencyGroup currencyGroup, Map<Long, String> labels,
                        DateRange period, String currencyTitle, String name) {
        super(context, currencyGroup, labels, period, currencyTitle, name);
    }

    @Override
    protected ChartRenderer createChart(ReportBuilder.CurrencyGroup currencyGroup) {
        List<PieSlice> slices = buildPieSlices(currencyGroup);

        PieChartRenderer chartRenderer = new PieChartRenderer(slices);
        chartRenderer.sortByValue();
        // One colour is requested per slice, so the colour count matches the number of category
        // groups.
        chartRenderer.setColors(UiHelper.getChartColors(context, slices.size(), R.attr.chartColors));
        chartRenderer.setTextColor(LocaleContextWrapper.resolveColor(context, R.attr.primaryText));

        return chartRenderer;
    }

    private List<PieSlice> buildPieSlices(ReportBuilder.CurrencyGroup currencyGroup) {
        List<PieSlice> slices = new ArrayList<>();
        for (Map.Entry<Long, ReportBuilder.CategoryGroup> rootCategory : currencyGroup.categoryGroups.entrySet()) {
            PieSlice slice = new PieSlice();
            // The label is rebuilt after every row, so after the last row it holds that row's
            // category title with the full running sum. For example, rows of 4 and 6 end with the
            // title followed by the formatted 10.
            for (Map.Entry<String, ReportBuilder.PeriodRow> periodRow : rootCategory.getValue().periodRows.entrySet()) {
                slice.setValue(slice.getValue() + periodRow.getValue().amount);
                slice.setLabel(periodRow.getValue().categoryTitle + " " + Money.formatWithCurrency(slice.getValue(), ""));
            }
            slices.add(slice);
        }
        return slices;
    }
}
