/*
 * Robolectric test of the currency list, starting from the seeded XTS currency that the Wallet
 * account uses. It adds XAU through the form, then renames it to XAG by tapping its row. Finally
 * it asks to delete XTS through the context menu; the delete is refused with a toast naming the
 * accounts to move off the currency, and XTS stays listed.
 */
package ru.quabenix.financialarchitect.ui.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.Ledger;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;

@RunWith(RobolectricTestRunner.class)
public class CurrencyListFragmentTest {

    /** A currency is added and renamed; the one an account uses is not deleted. */
    @Test
    public void addEditAndRefuseDeletingCurrencyInUse() {
        // The constructor alone writes XTS, its wallet account and its budget row, so the instance
        // is not kept.
        new Ledger();
        MainActivity main = (MainActivity) AndroidHost.launch();
        Navigator.openCurrencyList(main.getSupportFragmentManager().findFragmentById(R.id.container));
        ContainerActivity list = Screens.opened(main);
        Screens.awaitText(list, "XTS");

        list.findViewById(R.id.floating_action_button).performClick();
        save(list, "XAU");
        Screens.awaitText(list, "XAU");
        Screens.click(list, "XAU");
        save(list, "XAG");
        // A rename must replace the row, so the wait needs XAG present and XAU gone at the same
        // time.
        Screens.await(() -> Screens.shown(list).contains("XAG") && !Screens.shown(list).contains("XAU"));

        // XTS is still used by the Wallet account, so the delete entry only produces the toast.
        Screens.contextMenu(list, "XTS", "delete");
        assertEquals(list.getString(R.string.moveAllFromCurrency, list.getString(R.string.accounts).toLowerCase(), "XTS"),
                ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.shown(list).contains("XTS"));
    }

    /**
     * Fills the form the last tap opened with the title, saves it and waits until the form
     * finishes.
     */
    private static void save(ContainerActivity list, String title) {
        ContainerActivity form = Screens.opened(list);
        Screens.await(() -> form.findViewById(R.id.title) != null);
        ((TextView) form.findViewById(R.id.title)).setText(title);
        Screens.menu(form, "save");
        Screens.await(form::isFinishing);
    }
}
