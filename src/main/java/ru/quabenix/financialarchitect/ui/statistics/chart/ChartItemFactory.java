/*
 * Builds one ChartItem per PeriodStatistics, in list order, all with the same visibility flags; an
 * empty input gives an empty list.
 */
package ru.quabenix.financialarchitect.ui.statistics.chart;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.statistics.PeriodStatistics;

public class ChartItemFactory {
    public static List<ChartItem> createItems(Context context, List<PeriodStatistics> statisticsList, boolean showCashFlow, boolean showIncome, boolean showExpense, boolean showTransfer) {
        List<ChartItem> list = new ArrayList<>();
        // Each item builds its chart in its constructor, so all chart work for the list happens in
        // this loop, called from ChartLoader.doLoad.
        for (PeriodStatistics statistics : statisticsList) {
            ChartItem item = new ChartItem(context, statistics, showCashFlow, showIncome, showExpense, showTransfer);
            list.add(item);
        }
        return list;
    }
}
