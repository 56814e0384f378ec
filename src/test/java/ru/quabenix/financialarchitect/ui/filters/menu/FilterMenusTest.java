/*
 * Tests of the filter and period menus used by the Expenses, Incomes and Statistics screens. Most
 * tests build the menus on a bare FragmentActivity under a plain Application, attaching an
 * OptionsMenu to a MenuBuilder, and check titles, visibility, reset and what the listeners
 * receive. Others check that Filter survives a Parcel and that a DateRange keeps its day across a
 * clock change. The last test runs the full app on seeded data and drives the dialogs in the
 * Expenses tab. Entry ids come from AndroidUtils.nextId("menu", name), where a child's name is its
 * parent's numeric id, a dot and its key.
 */
package ru.quabenix.financialarchitect.ui.filters.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Parcel;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.FinancialArchitectApplication;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.common.ui.widget.DateEditView;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.ui.Ledger;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;
import ru.quabenix.financialarchitect.ui.Tabs;
import ru.quabenix.financialarchitect.ui.operations.DetailScreen;
import ru.quabenix.financialarchitect.util.AndroidUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterMenusTest {
    /**
     * activity, root and menu are set by openMenu, which each menu test calls first.
     */
    private FragmentActivity activity;
    private OptionsMenu root;
    private MenuBuilder menu;

    /** The filter and period menus of the Expenses, Incomes and Statistics screens, on a resumed screen. */
    private void openMenu() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment screen = new Fragment();
        // commitNow attaches the fragment at once, so the menu can be attached to a screen that is
        // already added.
        activity.getSupportFragmentManager().beginTransaction().add(screen, "screen").commitNow();
        menu = new MenuBuilder(activity);
        root = new OptionsMenu("options_menu");
        root.attachToFragment(screen, menu);
    }

    /** The app names an entry after its parent's numeric id, e.g. "5.reset". */
    private MenuItem item(MenuEntry parent, String key) {
        return menu.findItem(AndroidUtils.nextId("menu", parent.getId() + "." + key));
    }

    /** Titles count the chosen ids; the menu is enabled and reset shown only off the default; reset restores it. */
    @Test
    public void filterTitlesCountChoicesAndResetRestoresDefault() throws Exception {
        openMenu();
        // Adds only the currency, comment and reset entries under the entry named "filter".
        FilterOptions options = new FilterOptions(root, "filter");
        options.currencyOption();
        options.commentOption();
        options.resetOption();
        List<Filter> heard = new ArrayList<>();
        options.setListener(heard::add);
        Filter chosen = new Filter();
        // Two currency ids are expected to show as the count "(2)", and the comment text shows in
        // parentheses.
        chosen.setCurrencyIds(new ArrayList<>(Arrays.asList(3L, 4L)));
        chosen.setComment("taxi");
        options.setFilter(chosen);
        assertEquals(activity.getString(R.string.filterByCurrency) + " (2)", item(options, "currencies").getTitle().toString());
        assertEquals(activity.getString(R.string.filterByComment) + " (taxi)", item(options, "comment").getTitle().toString());
        // The chosen filter differs from the default, so the menu is enabled and reset is visible.
        assertTrue(options.isEnabled() && item(options, "reset").isVisible());

        // Reset must hand the listener an empty Filter, drop the counts from the titles, disable
        // the menu and hide itself.
        root.onItemSelected(item(options, "reset"));
        assertEquals(new Filter(), heard.get(0));
        assertEquals(activity.getString(R.string.filterByCurrency), item(options, "currencies").getTitle().toString());
        assertFalse(options.isEnabled() || item(options, "reset").isVisible());
    }

    /** Reset is named after the default ("current month" only for one aligned month) and shown off it. */
    @Test
    public void periodPresetsAndResetToDefault() throws Exception {
        openMenu();
        PeriodSelector selector = new PeriodSelector(root, "period");
        selector.monthOption();
        selector.yearOption();
        selector.resetOption();
        List<DateRange> heard = new ArrayList<>();
        selector.setListener(heard::add);
        // One aligned month is both the period and the default, so reset is titled "current month"
        // and stays hidden.
        DateRange month = new DateRange(DateRange.RangeUnit.MONTH);
        selector.setPeriod(month);
        selector.setDefaultPeriod(month);
        String current = activity.getString(R.string.current) + " ";
        assertEquals(current + activity.getString(R.string.month).toLowerCase(), item(selector, "reset").getTitle().toString());
        assertFalse(item(selector, "reset").isVisible());

        // Choosing the year preset reports a YEAR range and reveals reset. Reset then reports the
        // default month back and hides again.
        root.onItemSelected(item(selector, "year"));
        assertEquals(new DateRange(DateRange.RangeUnit.YEAR), heard.get(0));
        assertTrue(item(selector, "reset").isVisible());
        root.onItemSelected(item(selector, "reset"));
        assertEquals(month, heard.get(1));
        assertFalse(item(selector, "reset").isVisible());

        // A two-month default is not one month, so reset's title falls back to "current period".
        selector.setDefaultPeriod(new DateRange(DateRange.RangeUnit.MONTH, new Date(), 2));
        assertEquals(current + activity.getString(R.string.period).toLowerCase(), item(selector, "reset").getTitle().toString());
    }

    /** The comment filter comes back from the parcel that carries a filter to a list screen. */
    @Test
    public void filterCommentSurvivesTheParcel() {
        Filter filter = new Filter();
        filter.setComment("taxi");
        Parcel parcel = Parcel.obtain();
        // The parcel is rewound to position 0 before reading, since the CREATOR reads from the
        // current data position.
        filter.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Filter restored = Filter.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("taxi", restored.getComment());
    }

    /** A one-day period on the 23-hour day of the spring clock change stays that one day. */
    @Test
    public void oneDayPeriodOnTheSpringClockChangeStaysOneDay() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched to one where the test's day lasts 23 hours, and the finally
        // block restores it so later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(2024, Calendar.MARCH, 31, 12, 0);
            DateRange period = new DateRange(day.getTime(), day.getTime());
            // A range that starts and ends at noon of that day must be a DAY range, and
            // serializing then parsing it must give an equal range.
            assertEquals(DateRange.RangeUnit.DAY, period.getUnit());
            assertEquals(period, DateRange.parse(period.serialize()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * In the Expenses tab the category, comment and currency filters and "Period set" open
     * their dialogs on the screen, and the All tab shows the rows and total of what was chosen.
     */
    @Test
    @Config(application = FinancialArchitectApplication.class)
    public void expenseTabFilterAndPeriodDialogsNarrowTheList() {
        Ledger ledger = new Ledger();
        long food = ledger.category("Groceries", 1);
        // This month in XTS: Groceries 120.00 and 50.00, and Taxi 30.00; a further 10.00 bread
        // this month and a 500.00 "old bread" last month move to XBT below.
        ledger.operation(1, food, 12000, Ledger.day(1, 0), "bread");
        ledger.operation(1, food, 5000, Ledger.day(2, 0), "milk");
        ledger.operation(1, ledger.category("Taxi", 1), 3000, Ledger.day(3, 0), "ride");
        ledger.operation(1, food, 1000, Ledger.day(1, 0), "bread");
        ledger.operation(1, food, 50000, Ledger.day(5, 1), "old bread");
        ledger.db.execSQL("INSERT INTO currencies (title, position, create_time) VALUES ('XBT', 1, 0)");
        // The 1000 and 50000 operations become XBT, so this month totals 200.00 XTS (120 + 50 +
        // 30) and 10.00 XBT.
        ledger.db.execSQL("UPDATE operations SET currency_id = (SELECT _id FROM currencies WHERE title = 'XBT') WHERE amount IN (1000, 50000)");
        MainActivity main = (MainActivity) AndroidHost.launch();
        Fragment tabs = Tabs.open(main, R.id.expenseList);
        // total is the label line that precedes the amounts, and filter is the prefix of the
        // filter menu's child entry names.
        String total = main.getString(R.string.total) + "\n", filter = AndroidUtils.nextId("menu", "filter") + ".";
        Tabs.show(tabs, 0, DetailScreen.class, total + "200.00 XTS\n10.00 XBT");

        // Ticking Groceries in the category dialog drops the Taxi ride: XTS falls to 170.00 (120 +
        // 50), and XBT stays 10.00.
        tick(dialog(main, filter + "categories.1"), "Groceries");
        String all = Tabs.show(tabs, 0, DetailScreen.class, total + "170.00 XTS\n10.00 XBT");
        assertFalse(all, all.contains("ride"));
        AlertDialog comment = dialog(main, filter + "comment");
        ((EditText) comment.findViewById(R.id.comment)).setText("bread");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The comment "bread" removes milk, which leaves 120.00 XTS and the 10.00 XBT bread.
        all = Tabs.show(tabs, 0, DetailScreen.class, total + "120.00 XTS\n10.00 XBT");
        assertFalse(all, all.contains("milk"));
        // Ticking XBT in the currency dialog leaves only the 10.00 XBT bread.
        tick(dialog(main, filter + "currencies"), "XBT");
        all = Tabs.show(tabs, 0, DetailScreen.class, total + "10.00 XBT");
        assertTrue(all, all.contains("bread\n10.00 XBT") && !all.contains("XTS"));

        // "Period set" opens a dialog for a range from the 1st to the 28th of last month.
        AlertDialog period = dialog(main, AndroidUtils.nextId("menu", "period") + ".set");
        DateEditView start = period.findViewById(R.id.periodStartDate), end = period.findViewById(R.id.periodEndDate);
        start.setDate(new Date(Ledger.day(1, 1)));
        end.setDate(new Date(Ledger.day(28, 1)));
        // The expected header is built by DateRange from the same dates the dialog shows, so it
        // matches without formatting it here.
        String range = new DateRange(start.getDateOrNow(), end.getDateOrNow()).toString();
        period.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Last month's only expense is the 500.00 XBT "old bread", which still passes the bread
        // and XBT filters.
        all = Tabs.show(tabs, 0, DetailScreen.class, range + "\n" + total + "500.00 XBT");
        assertTrue(all, all.contains("old bread"));
    }

    /** Taps the menu entry and gives the dialog it opened. */
    private static AlertDialog dialog(MainActivity main, String entry) {
        // Dialogs already shown are counted first, so the one returned is the first dialog shown
        // after the tap.
        int shown = ShadowDialog.getShownDialogs().size();
        Screens.menu(main, entry);
        Screens.await(() -> ShadowDialog.getShownDialogs().size() > shown);
        return (AlertDialog) ShadowDialog.getShownDialogs().get(shown);
    }

    /** Ticks the row of the list dialog that reads the title, and presses OK. */
    private static void tick(AlertDialog dialog, String title) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row whose text equals the title is clicked, which ticks it in the multi-choice
            // list before OK is pressed.
            if (title.equals(String.valueOf(list.getItemAtPosition(i)))) list.performItemClick(null, i, i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
