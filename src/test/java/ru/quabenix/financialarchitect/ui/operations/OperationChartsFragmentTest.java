/*
 * Tests of the income and expense tab pagers, with data seeded through Ledger. Tabs.open opens a
 * menu section, Tabs.show swipes to a page and waits for a text on it, and Tabs.find returns that
 * page's fragment for direct checks. The first test covers the period filter and the four pages,
 * with the period stepped back from one page and read on another. The second adds expenses through
 * the form the floating button opens and checks that the Days page updates.
 */
package ru.quabenix.financialarchitect.ui.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.DateEditView;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.Ledger;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;
import ru.quabenix.financialarchitect.ui.Tabs;
import ru.quabenix.financialarchitect.ui.operationchart.OperationChartFragment;
import ru.quabenix.financialarchitect.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class OperationChartsFragmentTest {

    /**
     * The Expenses tabs list and total this month's expenses (not incomes, not last month's);
     * stepping the period back shows last month's; the Incomes tabs show the incomes.
     */
    @Test
    public void expenseTabsListAndTotalThePeriod() {
        // Amounts are in hundredths. Type 1 is expense and type 0 income, and the second argument
        // of Ledger.day puts "old" in the period the back step reaches.
        Ledger ledger = new Ledger();
        long food = ledger.category("Groceries", 1);
        long taxi = ledger.category("Taxi", 1);
        ledger.operation(1, food, 12000, Ledger.day(1, 0), "bread");
        ledger.operation(1, taxi, 3000, Ledger.day(2, 0), "ride");
        ledger.operation(1, food, 50000, Ledger.day(5, 1), "old");
        ledger.operation(0, ledger.category("Wages", 0), 90000, Ledger.day(1, 0), "pay");
        MainActivity main = (MainActivity) AndroidHost.launch();
        Fragment tabs = Tabs.open(main, R.id.expenseList);

        // 150.00 is 120 + 30. The 900 income and the 500 "old" expense are left out of the total.
        String all = Tabs.show(tabs, 0, DetailScreen.class, "150.00 XTS");
        assertTrue(all, all.contains("bread") && all.contains("ride") && all.contains("Groceries"));
        assertFalse(all, all.contains("old") || all.contains("pay"));
        String days = Tabs.show(tabs, 1, SimpleListFragment.class, "150.00 XTS");
        assertTrue(days, days.contains("120.00 XTS") && days.contains("30.00 XTS"));
        String categories = Tabs.show(tabs, 2, CategoryListFragment.class, "150.00 XTS");
        // Either category may come first, so both orders are accepted.
        assertTrue(categories, categories.matches("(?s).*Groceries\n120.00 XTS.*Taxi\n30.00 XTS.*|.*Taxi\n30.00 XTS.*Groceries\n120.00 XTS.*"));
        Tabs.show(tabs, 3, OperationChartFragment.class, "XTS");
        PieData pie = ((PieChart) Tabs.find(tabs, OperationChartFragment.class).getView().findViewById(R.id.chart)).getData();
        // One slice per category. The slice values are raw hundredths, 12000 + 3000 = 15000,
        // compared with a float tolerance.
        assertEquals(2, pie.getXVals().size());
        assertEquals(15000f, pie.getDataSetByIndex(0).getEntryForIndex(0).getVal()
                + pie.getDataSetByIndex(0).getEntryForIndex(1).getVal(), 0.5f);

        // The back step is pressed on the Categories page and checked on the list page, so the
        // period is shared across the tabs.
        Tabs.find(tabs, CategoryListFragment.class).getView().findViewById(R.id.prevPeriodBtn).performClick();
        String previous = Tabs.show(tabs, 0, DetailScreen.class, "500.00 XTS");
        assertTrue(previous, previous.contains("old") && !previous.contains("bread"));

        // Opening the income section gives a new tabs fragment; 900.00 is the Wages income alone.
        tabs = Tabs.open(main, R.id.incomeList);
        String incomes = Tabs.show(tabs, 2, CategoryListFragment.class, "900.00 XTS");
        assertTrue(incomes, incomes.contains("Wages") && !incomes.contains("Groceries"));
    }

    /**
     * With the Days page open, an expense saved through its form updates its day's row along
     * with the total, and an expense of another day adds that day's row.
     */
    @Test
    public void daysPageFollowsNewExpenses() {
        Ledger ledger = new Ledger();
        ledger.operation(1, ledger.category("Groceries", 1), 5950, System.currentTimeMillis(), "lunch");
        MainActivity main = (MainActivity) AndroidHost.launch();
        Fragment tabs = Tabs.open(main, R.id.expenseList);
        String today = DateUtils.formatDate(new Date());
        // 5950 hundredths shows as 59.50 on today's row, with the date and amount on separate
        // lines.
        Tabs.show(tabs, 1, SimpleListFragment.class, today + "\n59.50 XTS");

        // The form takes whole units, so "10" adds 10.00 and today's row becomes 69.50.
        expense(main, "10", new Date());
        Tabs.show(tabs, 1, SimpleListFragment.class, today + "\n69.50 XTS");
        // Day 2 is chosen when today is day 1, and day 1 otherwise, so the second expense never
        // lands on today's row.
        Date other = new Date(Ledger.day(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1, 0));
        expense(main, "12", other);
        // 59.50 + 10.00 + 12.00 = 81.50. Waiting for the total first ensures the second save has
        // been counted.
        Tabs.show(tabs, 1, SimpleListFragment.class, "Total\n81.50 XTS\n");
        String days = Tabs.show(tabs, 1, SimpleListFragment.class, DateUtils.formatDate(other) + "\n12.00 XTS\n");
        assertTrue(days, days.contains(today + "\n69.50 XTS\n"));
    }

    /** Saves an expense of the Wallet in Groceries through the form the Days page's button opens. */
    private static void expense(MainActivity main, String amount, Date date) {
        // The Days page's floating button opens the expense form in a ContainerActivity.
        main.findViewById(R.id.floating_action_button).performClick();
        ContainerActivity form = Screens.opened(main);
        Screens.pick((Spinner) form.findViewById(R.id.account), "Wallet");
        Screens.pick((Spinner) form.findViewById(R.id.category), "Groceries");
        ((EditText) form.findViewById(R.id.amount)).setText(amount);
        ((DateEditView) form.findViewById(R.id.date)).setDate(date);
        // Waiting until the form is finishing makes sure the save has completed before the pager
        // is checked.
        Screens.menu(form, "save");
        Screens.await(form::isFinishing);
    }
}
