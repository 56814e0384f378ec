/*
 * Robolectric tests that launch the app through AndroidHost and check the home screen's title and
 * per-currency sums by reading its visible text from Screens. In the last two tests, addData
 * writes rows straight into the SQLite tables before launch, so the screen finds them on its first
 * load. Amounts are stored in hundredths, so 50000 shows as 500.00, and thousands are grouped with
 * a space. Each check first waits for a text that only appears once loading has finished, and only
 * then reads the whole screen.
 */
package ru.quabenix.financialarchitect.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.Screens;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** The app starts from the launcher, injected, on the home screen; no data shows no amount. */
    @Test
    public void startShowsHomeWithoutAmountsOnEmptyData() {
        Activity main = AndroidHost.launch();
        Screens.awaitText(main, text(R.string.totalBalance));
        String shown = Screens.shown(main);
        assertEquals(text(R.string.home), ((AppCompatActivity) main).getSupportActionBar().getTitle());
        assertTrue(shown, shown.contains(text(R.string.income)) && shown.contains(text(R.string.expense)));
        // The regex matches a digit, a dot, two digits and a space anywhere, with (?s) letting the
        // match cross line breaks. That is the shape of a formatted amount such as "0.00 XTS", so
        // failing to match means no amount is shown at all.
        assertFalse(shown, shown.matches("(?s).*\\d\\.\\d\\d .*"));
    }

    /** Balances, savings, this month's income and expense and the budget's rest are summed per currency. */
    @Test
    public void homeSumsAccountsAndOperationsOfTheMonth() {
        addData();
        Activity main = AndroidHost.launch();
        // 2 000.00 is the total balance, 500 cash plus 1500 savings. Waiting for it ensures the
        // sums have loaded before the rest of the screen is read.
        Screens.awaitText(main, "2 000.00 XTS");
        String shown = Screens.shown(main);
        // Each label is followed by a line break and then its value, so label and amount are
        // matched together.
        assertTrue(shown, shown.contains(text(R.string.operatingBalance) + "\n500.00 XTS"));
        assertTrue(shown, shown.contains(text(R.string.savingAccounts) + "\n1 500.00 XTS"));
        // last month's expense is outside the month's sum
        assertTrue(shown, shown.contains("+300.00 XTS") && shown.contains("-120.00 XTS"));
        // 880.00 is the budget's 1000 minus this month's 120 expense; the 600 from last month is
        // not deducted.
        assertTrue(shown, shown.contains("880.00 XTS"));
    }

    /** The emergency-fund row (six months of last year's average expense) opens its screen. */
    @Test
    public void emergencyFundRowOpensItsScreen() {
        addData();
        Activity main = AndroidHost.launch();
        // 3 600.00 is six times the 600.00 expense of last month, which is the only expense before
        // this month in addData.
        Screens.awaitText(main, "3 600.00 XTS");
        Screens.click(main, text(R.string.emergencyFund));
        ContainerActivity fund = Screens.opened(main);
        assertEquals(text(R.string.emergencyFundTitle), fund.getSupportActionBar().getTitle());
    }

    /**
     * Strings come from the app's resources, so the assertions follow whatever locale the app runs
     * in.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** One currency: 500 cash, 1500 savings, a budget of 1000; 300 income and 120 expense now, 600 expense last month. */
    private static void addData() {
        // Rows go in by table and column name, so these keys must match the schema the app
        // creates.
        SQLiteDatabase db = AndroidHost.database().getWritableDatabase();
        long now = System.currentTimeMillis();
        ContentValues currency = new ContentValues();
        currency.put("create_time", now);
        currency.put("title", "XTS");
        long currencyId = db.insert("currencies", null, currency);
        ContentValues budget = new ContentValues();
        budget.put("create_time", now);
        // Stored in hundredths: 100000 is shown as 1 000.00.
        budget.put("amount", 100000L);
        budget.put("currency_id", currencyId);
        db.insert("budgets", null, budget);
        // The assertions place type 0 under the operating balance (500) and type 1 under savings
        // (1500).
        long cash = account(db, currencyId, 0, 50000);
        account(db, currencyId, 1, 150000);
        // Subtracting one month always lands in the previous calendar month, even from day 31, so
        // this row stays out of the current month's sums.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Type 0 is the 300 income and type 1 the 120 expense, both dated now.
        operation(db, currencyId, cash, 0, 30000, now);
        operation(db, currencyId, cash, 1, 12000, now);
        operation(db, currencyId, cash, 1, 60000, lastMonth.getTimeInMillis());
    }

    /**
     * Returns the new row id that SQLiteDatabase.insert gives, or -1 if the insert fails.
     */
    private static long account(SQLiteDatabase db, long currencyId, int type, long amount) {
        ContentValues values = new ContentValues();
        values.put("create_time", System.currentTimeMillis());
        values.put("title", "Account " + type);
        values.put("amount", amount);
        values.put("type", type);
        values.put("currency_id", currencyId);
        return db.insert("accounts", null, values);
    }

    /**
     * create_time and date both take the given time, so the operation falls in that time's month.
     */
    private static void operation(SQLiteDatabase db, long currencyId, long accountId, int type, long amount, long date) {
        ContentValues values = new ContentValues();
        values.put("create_time", date);
        values.put("type", type);
        values.put("date", date);
        values.put("amount", amount);
        values.put("comment", "");
        values.put("account_id", accountId);
        values.put("currency_id", currencyId);
        db.insert("operations", null, values);
    }
}
