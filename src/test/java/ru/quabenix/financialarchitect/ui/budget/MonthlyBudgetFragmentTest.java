/*
 * Robolectric tests of the budget screen. A Ledger seeds expense categories and operations in XTS,
 * and the tests then move between the Limits page (index 0, BudgetFragment) and the Remain page
 * (index 1, BudgetListFragment) of the tabbed screen. Amounts are stored in hundredths, so 12000
 * displays as "120.00 XTS". Expected texts pair a category title with its amount on the next line,
 * because Tabs.texts writes one view text per line.
 */
package ru.quabenix.financialarchitect.ui.budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.Ledger;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;
import ru.quabenix.financialarchitect.ui.Tabs;

@RunWith(RobolectricTestRunner.class)
public class MonthlyBudgetFragmentTest {

    /** Limits set in the form show on the Limits tab; the Remain tab shows limit minus expenses. */
    @Test
    public void limitsAndRemainingAmounts() {
        // Nothing is seeded beyond the ledger itself, so this month's expenses are the only data:
        // Groceries 120.00 on day 1 and Taxi 30.00 on day 2.
        Ledger ledger = new Ledger();
        ledger.operation(1, ledger.category("Groceries", 1), 12000, Ledger.day(1, 0), "bread");
        ledger.operation(1, ledger.category("Taxi", 1), 3000, Ledger.day(2, 0), "ride");
        MainActivity main = (MainActivity) AndroidHost.launch();
        Fragment tabs = Tabs.open(main, R.id.budget);

        // Limits are typed in whole units, so "500" must appear as 500.00 on the Limits page.
        setLimit(main, tabs, "Groceries", "500");
        setLimit(main, tabs, "Taxi", "100");

        // Waiting for Taxi's limit also ensures the Groceries save from the earlier setLimit call
        // has already been loaded.
        String limits = Tabs.show(tabs, 0, BudgetFragment.class, "Taxi\n100.00 XTS");
        assertTrue(limits, limits.contains("Groceries\n500.00 XTS"));
        // Remain is the limit minus the expenses: Taxi 100.00 − 30.00 = 70.00 and Groceries 500.00
        // − 120.00 = 380.00.
        String remain = Tabs.show(tabs, 1, BudgetListFragment.class, "Taxi\n70.00 XTS");
        assertTrue(remain, remain.contains("Groceries\n380.00 XTS"));
    }

    /** A budget's detail dialog opens the list of that category's operations. */
    @Test
    public void budgetCategoryOpensItsOperations() {
        Ledger ledger = new Ledger();
        long food = ledger.category("Groceries", 1);
        // 50000 is a 500.00 limit written straight into the category's budget row, which skips the
        // form.
        ledger.budget(food, 50000);
        ledger.operation(1, food, 12000, Ledger.day(1, 0), "bread");
        ledger.operation(1, ledger.category("Taxi", 1), 3000, Ledger.day(2, 0), "ride");
        MainActivity main = (MainActivity) AndroidHost.launch();
        Fragment tabs = Tabs.open(main, R.id.budget);
        // Waiting for 380.00 (500.00 − 120.00) ensures the rows are loaded before the tap below.
        Tabs.show(tabs, 1, BudgetListFragment.class, "Groceries\n380.00 XTS");

        // Tapping the row opens the budget's detail dialog, and its neutral button leads to the
        // category's operations.
        Tabs.click(Tabs.find(tabs, BudgetListFragment.class).getView(), "Groceries");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // the dialog hands a button click to its handler on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        // The operations list must show only the Groceries "bread" at 120.00 and not the Taxi
        // "ride", and the category must be its title.
        ContainerActivity list = Screens.opened(main);
        Screens.awaitText(list, "bread");
        String shown = Screens.shown(list);
        assertTrue(shown, shown.contains("120.00 XTS") && !shown.contains("ride"));
        assertEquals("Groceries", list.getSupportActionBar().getTitle());
    }

    /**
     * Opens the category's form from the Limits page, types the amount and taps menu item 1, after
     * which the form must be finishing.
     */
    private static void setLimit(MainActivity main, Fragment tabs, String category, String amount) {
        Tabs.show(tabs, 0, BudgetFragment.class, category);
        Tabs.click(Tabs.find(tabs, BudgetFragment.class).getView(), category);
        ContainerActivity form = Screens.opened(main);
        Screens.awaitText(form, category);
        ((TextView) form.findViewById(R.id.itemValue)).setText(amount);
        // Menu id 1 is the entry that is expected to save the form; isFinishing is the only proof
        // the test takes that it did.
        shadowOf(form).clickMenuItem(1);
        assertTrue(form.isFinishing());
    }
}
