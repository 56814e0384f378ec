package ru.quabenix.financialarchitect.ui.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.Ledger;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Tabs;
import ru.quabenix.financialarchitect.ui.operationchart.OperationChartFragment;

@RunWith(RobolectricTestRunner.class)
public class OperationChartsFragmentTest {

    /**
     * J10: the Expenses tabs list and total this month's expenses (not incomes, not last month's);
     * stepping the period back shows last month's; the Incomes tabs show the incomes.
     */
    @Test
    public void expenseTabsListAndTotalThePeriod() {
        Ledger ledger = new Ledger();
        long food = ledger.category("Groceries", 1);
        long taxi = ledger.category("Taxi", 1);
        ledger.operation(1, food, 12000, Ledger.day(1, 0), "bread");
        ledger.operation(1, taxi, 3000, Ledger.day(2, 0), "ride");
        ledger.operation(1, food, 50000, Ledger.day(5, 1), "old");
        ledger.operation(0, ledger.category("Wages", 0), 90000, Ledger.day(1, 0), "pay");
        MainActivity main = (MainActivity) AndroidHost.launch();
        Fragment tabs = Tabs.open(main, R.id.expenseList);

        String all = Tabs.show(tabs, 0, DetailScreen.class, "150.00 XTS");
        assertTrue(all, all.contains("bread") && all.contains("ride") && all.contains("Groceries"));
        assertFalse(all, all.contains("old") || all.contains("pay"));
        String days = Tabs.show(tabs, 1, SimpleListFragment.class, "150.00 XTS");
        assertTrue(days, days.contains("120.00 XTS") && days.contains("30.00 XTS"));
        String categories = Tabs.show(tabs, 2, CategoryListFragment.class, "150.00 XTS");
        assertTrue(categories, categories.matches("(?s).*Groceries\n120.00 XTS.*Taxi\n30.00 XTS.*|.*Taxi\n30.00 XTS.*Groceries\n120.00 XTS.*"));
        Tabs.show(tabs, 3, OperationChartFragment.class, "XTS");
        PieData pie = ((PieChart) Tabs.find(tabs, OperationChartFragment.class).getView().findViewById(R.id.chart)).getData();
        assertEquals(2, pie.getXVals().size());
        assertEquals(15000f, pie.getDataSetByIndex(0).getEntryForIndex(0).getVal()
                + pie.getDataSetByIndex(0).getEntryForIndex(1).getVal(), 0.5f);

        Tabs.find(tabs, CategoryListFragment.class).getView().findViewById(R.id.prevPeriodBtn).performClick();
        String previous = Tabs.show(tabs, 0, DetailScreen.class, "500.00 XTS");
        assertTrue(previous, previous.contains("old") && !previous.contains("bread"));

        tabs = Tabs.open(main, R.id.incomeList);
        String incomes = Tabs.show(tabs, 2, CategoryListFragment.class, "900.00 XTS");
        assertTrue(incomes, incomes.contains("Wages") && !incomes.contains("Groceries"));
    }
}
