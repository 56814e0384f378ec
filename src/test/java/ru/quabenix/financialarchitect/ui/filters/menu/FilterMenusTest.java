package ru.quabenix.financialarchitect.ui.filters.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.util.AndroidUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterMenusTest {
    private FragmentActivity activity;
    private OptionsMenu root;
    private MenuBuilder menu;

    /** The filter and period menus of the Expenses, Incomes and Statistics screens, on a resumed screen. */
    private void openMenu() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment screen = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(screen, "screen").commitNow();
        AppContext.setContext(activity);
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
        FilterOptions options = new FilterOptions(root, "filter");
        options.currencyOption();
        options.commentOption();
        options.resetOption();
        List<Filter> heard = new ArrayList<>();
        options.setListener(heard::add);
        Filter chosen = new Filter();
        chosen.setCurrencyIds(new ArrayList<>(Arrays.asList(3L, 4L)));
        chosen.setComment("taxi");
        options.setFilter(chosen);
        assertEquals(activity.getString(R.string.filterByCurrency) + " (2)", item(options, "currencies").getTitle().toString());
        assertEquals(activity.getString(R.string.filterByComment) + " (taxi)", item(options, "comment").getTitle().toString());
        assertTrue(options.isEnabled() && item(options, "reset").isVisible());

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
        DateRange month = new DateRange(DateRange.RangeUnit.MONTH);
        selector.setPeriod(month);
        selector.setDefaultPeriod(month);
        String current = activity.getString(R.string.current) + " ";
        assertEquals(current + activity.getString(R.string.month).toLowerCase(), item(selector, "reset").getTitle().toString());
        assertFalse(item(selector, "reset").isVisible());

        root.onItemSelected(item(selector, "year"));
        assertEquals(new DateRange(DateRange.RangeUnit.YEAR), heard.get(0));
        assertTrue(item(selector, "reset").isVisible());
        root.onItemSelected(item(selector, "reset"));
        assertEquals(month, heard.get(1));
        assertFalse(item(selector, "reset").isVisible());

        selector.setDefaultPeriod(new DateRange(DateRange.RangeUnit.MONTH, new Date(), 2));
        assertEquals(current + activity.getString(R.string.period).toLowerCase(), item(selector, "reset").getTitle().toString());
    }
}
