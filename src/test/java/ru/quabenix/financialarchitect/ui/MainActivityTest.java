/*
 * Robolectric tests of the main screen. Drawer selections and start intents must leave the
 * matching tab fragment in R.id.container, and some must also start another screen whose intent
 * names it in the "_fragmentName" extra. Each expected tab is built with
 * Navigator.createTabFragment for the same menu id and compared by class, so the expectation
 * follows the navigator. Calls to Screens.await(() -> true) only run the main looper for one 50 ms
 * step, which is enough for the pending fragment transaction to commit.
 */
package ru.quabenix.financialarchitect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.home.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Every drawer item shows its tab, back returns home, "more" opens its own screen. */
    @Test
    public void drawerItemsOpenTheirTabsAndBackReturnsHome() {
        MainActivity main = (MainActivity) AndroidHost.launch();
        // These nine drawer ids each swap the container; more_features is checked separately below
        // because it starts another activity instead.
        int[] tabs = {R.id.accountList, R.id.expenseList, R.id.incomeList, R.id.debts, R.id.statistic,
                R.id.budget, R.id.subscription, R.id.messages, R.id.partners};
        for (int id : tabs) {
            // selectMenuItem only schedules the fragment swap, so the looper is run once before
            // shownTab reads the container.
            main.selectMenuItem(id);
            Screens.await(() -> true);
            // createTabFragment returns a new fragment, so only its class can match the one shown.
            assertEquals(Navigator.createTabFragment(id).getClass(), shownTab(main).getClass());
            // Back from any tab must land on HomeFragment, and the looper run commits that change
            // before the check.
            main.onBackPressed();
            Screens.await(() -> true);
            assertTrue(shownTab(main) instanceof HomeFragment);
        }
        main.selectMenuItem(R.id.more_features);
        // getNextStartedActivity consumes the intent the tap started, and the screen to open
        // travels in "_fragmentName".
        assertEquals("moreFeatures", shadowOf(main).getNextStartedActivity().getStringExtra("_fragmentName"));
    }

    /** Shortcut actions open the tab and then the form; open_tab and push extras are honoured. */
    @Test
    public void intentsOpenTabsFormsAndMessages() {
        // The NEW_EXPENSE action shows the expense list tab and also starts the expense form on
        // top of it, so both the container and the started intent are checked.
        MainActivity main = launch("ru.sample_developer.financialarchitect.NEW_EXPENSE");
        assertEquals(Navigator.createTabFragment(R.id.expenseList).getClass(), shownTab(main).getClass());
        assertEquals("expenseForm", shadowOf(main).getNextStartedActivity().getStringExtra("_fragmentName"));

        // NEW_TRANSFER follows the same pattern: the accounts tab underneath and the transfer form
        // started over it.
        main = launch("ru.sample_developer.financialarchitect.NEW_TRANSFER");
        assertEquals(Navigator.createTabFragment(R.id.accountList).getClass(), shownTab(main).getClass());
        assertEquals("transferForm", shadowOf(main).getNextStartedActivity().getStringExtra("_fragmentName"));

        // With no action, the "open_tab" extra picks the tab, and the push message extras make the
        // activity show a dialog.
        main = (MainActivity) AndroidHost.launch(new Intent().putExtra("open_tab", R.id.budget)
                .putExtra("push_message_title", "Hello").putExtra("push_message_text", "A new rule"));
        assertEquals(Navigator.createTabFragment(R.id.budget).getClass(), shownTab(main).getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The push text ends up in the dialog's standard message view.
        assertEquals("A new rule", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Launches MainActivity with the intent and runs the looper once, so the tab the intent
     * selects is committed before callers inspect it.
     */
    private static MainActivity launch(String action) {
        MainActivity main = (MainActivity) AndroidHost.launch(new Intent(action));
        Screens.await(() -> true);
        return main;
    }

    /**
     * The tab on screen is whichever fragment currently occupies R.id.container.
     */
    private static Fragment shownTab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
