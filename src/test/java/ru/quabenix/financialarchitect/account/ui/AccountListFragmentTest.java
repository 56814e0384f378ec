/*
 * Runs the accounts tab of MainActivity end to end through the shared Screens helpers. The first
 * test adds accounts in two currencies, edits one, reorders the list and deletes one, checking the
 * texts the list shows after each step. The second test checks that a keyboard action other than
 * Done does not close the form. The private helpers open the form with the floating button, open a
 * row by tapping its title, and fill and save a form.
 */
package ru.quabenix.financialarchitect.account.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quabenix.financialarchitect.ui.Screens.await;
import static ru.quabenix.financialarchitect.ui.Screens.awaitText;
import static ru.quabenix.financialarchitect.ui.Screens.menu;
import static ru.quabenix.financialarchitect.ui.Screens.opened;
import static ru.quabenix.financialarchitect.ui.Screens.shown;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.Screens;

@RunWith(RobolectricTestRunner.class)
public class AccountListFragmentTest {

    /** A new user adds accounts in two currencies, edits, reorders and deletes them. */
    @Test
    public void accountsAreAddedEditedAndDeleted() throws Exception {
        MainActivity main = (MainActivity) AndroidHost.launch();
        // EUR is saved straight to storage before the tab opens, so the form's currency spinner
        // can offer it. USD and the Cash account are taken to already exist on a fresh start.
        Currency euro = new Currency(RuntimeEnvironment.getApplication());
        euro.setTitle("EUR");
        euro.save();

        main.selectMenuItem(R.id.accountList);
        awaitText(main, "Cash");
        // A balance of "100" is shown as "100.00 EUR", with two decimals and the currency title.
        fill(openForm(main), "Wallet", "EUR", "100");
        fill(openForm(main), "Bank", "USD", "50.5");
        // each account with its balance, and the totals per currency
        awaitText(main, "50.50 USD");
        String list = shown(main);
        assertTrue(list, list.contains("Bank") && list.contains("100.00 EUR") && list.contains("50.50 USD"));

        ContainerActivity edit = Screens.opened(clickRow(main, "Bank"));
        // The edit form loads the account after opening. Waiting for the loaded title makes fill
        // write over the loaded values rather than before them.
        await(() -> "Bank".equals(((EditText) edit.findViewById(R.id.title)).getText().toString()));
        // A null currency leaves the spinner as loaded. The new balance 70 must then appear as
        // "70.00 USD".
        fill(edit, "Bank", null, "70");
        awaitText(main, "70.00 USD");

        // reorder: Bank is dragged to the top; the order stays after the tab is reopened
        menu(main, "reorder");
        Screens.drag(main, "Bank", R.id.handle, "Cash");
        menu(main, "reorder");
        // Leaving the tab and selecting it again rebuilds the list, so the order checked below
        // comes back from storage.
        main.selectMenuItem(R.id.home);
        main.selectMenuItem(R.id.accountList);
        awaitText(main, "Bank");
        list = shown(main);
        // indexOf compares where each title first appears in the shown text. Bank must now come
        // before Cash.
        assertTrue(list, list.indexOf("Bank") < list.indexOf("Cash"));

        ContainerActivity delete = Screens.opened(clickRow(main, "Wallet"));
        await(() -> "Wallet".equals(((EditText) delete.findViewById(R.id.title)).getText().toString()));
        menu(delete, "delete");
        // Screens.confirm accepts the delete confirmation. The await then waits for the list to
        // drop Wallet.
        Screens.confirm();
        await(() -> !shown(main).contains("Wallet"));
        // Wallet was the only EUR account, so the EUR total disappears with it.
        assertFalse(shown(main).contains("100.00 EUR"));
    }

    /** A keyboard action other than Done in the balance field comes without a key event and leaves the form open. */
    @Test
    public void balanceKeyboardActionOtherThanDoneKeepsTheFormOpen() {
        MainActivity main = (MainActivity) AndroidHost.launch();
        main.selectMenuItem(R.id.accountList);
        // Running the main looper lets the tab finish loading before the floating button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ContainerActivity form = openForm(main);
        ((EditText) form.findViewById(R.id.balance)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertFalse(form.isFinishing());
    }

    private static ContainerActivity openForm(MainActivity main) {
        main.findViewById(R.id.floating_action_button).performClick();
        // The tap starts a ContainerActivity, and opened returns it.
        return opened(main);
    }

    private static MainActivity clickRow(MainActivity main, String title) {
        Screens.click(main, title);
        return main;
    }

    private static void fill(ContainerActivity form, String title, String currency, String balance) {
        ((EditText) form.findViewById(R.id.title)).setText(title);
        // A null currency skips the spinner and keeps the form's current choice.
        if (currency != null) Screens.pick((Spinner) form.findViewById(R.id.currency), currency);
        ((EditText) form.findViewById(R.id.balance)).setText(balance);
        menu(form, "save");
        // The form finishes only when the save is accepted. A refused save would leave this await
        // spinning until it gives up.
        await(form::isFinishing);
    }
}
