/*
 * Builds a bar chart for one currency group: each category becomes one bar series with one bar per
 * period label of the inherited period. createChart calls createEntries, which calls createValues
 * once per category, so every series is built from the same label map. Each series is named after
 * its category label plus its formatted total. The renderer then sorts the series by total and
 * gets one chart colour per series. The context, labels and period fields come from ChartItem.
 */
package ru.quabenix.financialarchitect.ui.operationchart;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.chart.ChartRenderer;
import ru.quabenix.financialarchitect.chart.bar.BarChartRenderer;
import ru.quabenix.financialarchitect.chart.bar.BarSeries;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.statistics.ReportBuilder;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class ChartDataBuilder extends ChartItem {

    public ChartDataBuilder(Context context, ReportBuilder.CurrencyGroup currencyGroup,
                            Map<Long, String> labels, DateRange period,
                            String title, String type) {
        super(context, currencyGroup, labels, period, title, type);
    }

    /**
     * Produces one series per entry of categoryGroups, in that map's iteration order. The category
     * id is the key used to look up the series title in labels.
     */
    private List<BarSeries> createEntries(ReportBuilder.CurrencyGroup currencyGroup) {
        List<BarSeries> groups = new ArrayList<>();

        // The label map is built once and shared by every category, so all series get the same
        // number of bars in the same order. A LinkedHashMap keeps that order stable across
        // categories.
        LinkedHashMap<String, String> periodLabels = buildPeriodLabels(period);

        for (Map.Entry<Long, ReportBuilder.CategoryGroup> entry : currencyGroup.categoryGroups
                .entrySet()) {
            long categoryId = entry.getKey();

            BarSeries group = new BarSeries(createValues(periodLabels, entry));
            String categoryTitle = labels.get(categoryId);

            // The series total is read after its values are set, so the name shows the sum of the
            // bars just built.
            group.setName(categoryTitle + " " +
                    Money.formatWithCurrency(group.getTotal(), ""));

            groups.add(group);
        }
        return groups;
    }

    /**
     * Walks the period labels in map order and makes one entry for each. The map key is used to
     * find the category's row for that period, and the map value becomes the bar label. A period
     * with no row keeps the value BarEntry was constructed with, so a bar still exists for every
     * label.
     */
    private List<BarSeries.BarEntry> createValues(LinkedHashMap<String, String> periodLabels,
                                                  Map.Entry<Long, ReportBuilder.CategoryGroup> entry) {
        List<BarSeries.BarEntry> values = new ArrayList<>();
        for (Map.Entry<String, String> labelEntry : periodLabels.entrySet()) {
            BarSeries.BarEntry value = new BarSeries.BarEntry();
            value.label = labelEntry.getValue();
            ReportBuilder.PeriodRow periodRow =
                    entry.getValue().periodRows.get(labelEntry.getKey());
            if(periodRow != null)
                value.value = periodRow.amount;
            values.add(value);
        }
        return values;
    }

    @Override
    protected ChartRenderer createChart(ReportBuilder.CurrencyGroup currencyGroup) {
        List<BarSeries> entries = createEntries(currencyGroup);
        BarChartRenderer chart = new BarChartRenderer(entries);
        // Sorting happens after all series exist, so the order depends on each series' own total
        // and not on category map order.
        chart.sortByTotal();

        // The colour count equals the number of series built, giving one colour per category.
        chart.setColors(UiHelper.getChartColors(context, entries.size(), R.attr.chartColors));
        chart.setTextColor(LocaleContextWrapper.resolveColor(context, R.attr.primaryText));
        return chart;
    }
}
