/*
 * Seeds one income and two expenses through Ledger, opens the statistics tabs and reads the data
 * handed to each chart. The cash-flow page's line chart is checked series by series, as label and
 * sum. The income and expense pages each hold a stacked bar chart, which chart locates by its
 * operation_type argument. sum adds up every value of a data set, including each stack of a bar
 * entry.
 */
package ru.quabenix.financialarchitect.ui.statistics;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.Ledger;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;
import ru.quabenix.financialarchitect.ui.Tabs;
import ru.quabenix.financialarchitect.ui.operationchart.OperationChartFragment;
import ru.quabenix.financialarchitect.ui.statistics.chart.CashFlowChartFragment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

    /** The cash-flow, income and expense charts get the series summed from the operations. */
    @Test
    public void chartsGetTheSeriesOfTheOperations() {
        Ledger ledger = new Ledger();
        ledger.operation(0, ledger.category("Wages", 0), 90000, Ledger.day(1, 0), "pay");
        ledger.operation(1, ledger.category("Groceries", 1), 12000, Ledger.day(1, 0), "bread");
        ledger.operation(1, ledger.category("Taxi", 1), 3000, Ledger.day(2, 0), "ride");
        MainActivity main = (MainActivity) AndroidHost.launch();
        Fragment tabs = Tabs.open(main, R.id.statistic);

        // 750.00 is the 900 income minus the 150 of expenses.
        Tabs.show(tabs, 0, CashFlowChartFragment.class, "750.00 XTS");
        LineData flow = ((LineChart) Tabs.find(tabs, CashFlowChartFragment.class).getView().findViewById(R.id.chart)).getData();
        StringBuilder series = new StringBuilder();
        // Each series becomes "label=sum;", and the labels already carry the formatted total, so
        // one string covers both.
        for (IDataSet<?> set : flow.getDataSets()) series.append(set.getLabel()).append('=').append(sum(set)).append(';');
        // Expense sums are negative (-15000). Transfer is 0 because no transfer was seeded.
        assertEquals(main.getString(R.string.income) + " 900.00 =90000;" + main.getString(R.string.expense) + " -150.00 =-15000;"
                + main.getString(R.string.transfer) + " 0.00 =0;" + main.getString(R.string.cashFlow) + " 750.00 =75000;", series.toString());

        // Page 2 with type 1 is the expense chart. It has one stack per category, whose labels
        // carry the category totals, 12000 + 3000 = 15000.
        IBarDataSet expenses = chart(tabs, 2, (byte) 1).getBarData().getDataSetByIndex(0);
        assertEquals("[Groceries 120.00 , Taxi 30.00 ]", Arrays.toString(expenses.getStackLabels()));
        assertEquals(15000, sum(expenses));
        IBarDataSet incomes = chart(tabs, 1, (byte) 0).getBarData().getDataSetByIndex(0);
        // Income has a single category, so the data set's own label carries it.
        assertEquals("Wages 900.00 =90000", incomes.getLabel() + "=" + sum(incomes));
    }

    /** Swipes to the income (0) or expense (1) tab and waits for its (stacked bar) chart's data. */
    private static BarChart chart(Fragment tabs, int index, byte type) {
        // An empty text only waits for the page to be selected; the chart's data is awaited below.
        Tabs.show(tabs, index, OperationChartFragment.class, "");
        // A one-element array lets the lambda store the chart it finds.
        BarChart[] chart = {null};
        Screens.await(() -> {
            Screens.shown(tabs.getActivity());
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                // The fragment is matched by operation_type, since the pager holds more than one
                // OperationChartFragment. Pages without a view yet are skipped.
                if (f instanceof OperationChartFragment && f.getArguments().getByte("operation_type") == type
                        && f.getView() != null) chart[0] = f.getView().findViewById(R.id.chart);
            }
            // A chart is returned only once its bar data is set, not merely once its view exists.
            return chart[0] != null && chart[0].getBarData() != null;
        });
        return chart[0];
    }

    /**
     * Works for line and bar sets alike and returns the total in the stored hundredths.
     */
    private static long sum(IDataSet<?> set) {
        long sum = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Object entry = set.getEntryForIndex(i);
            // A stacked BarEntry holds one value per category, so every stack is added: 12000 +
            // 3000 gives 15000.
            if (entry instanceof BarEntry) for (float v : ((BarEntry) entry).getVals()) sum += v;
            else sum += set.getEntryForIndex(i).getVal();
        }
        return sum;
    }
}
