/*
 * Works the transfer form opened by the new-transfer intent between the USD Cash account of the
 * first start and a second account in another currency. One test saves, edits and deletes a
 * transfer, following each step in the main list. The other leaves the arriving amount empty and
 * checks that the save is refused with an error. It then checks that the main looper goes idle,
 * and that once the amount is filled, the saved amounts reach the accounts table.
 */
package ru.quabenix.financialarchitect.transfer.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quabenix.financialarchitect.ui.Screens.await;
import static ru.quabenix.financialarchitect.ui.Screens.awaitText;
import static ru.quabenix.financialarchitect.ui.Screens.click;
import static ru.quabenix.financialarchitect.ui.Screens.confirm;
import static ru.quabenix.financialarchitect.ui.Screens.menu;
import static ru.quabenix.financialarchitect.ui.Screens.opened;
import static ru.quabenix.financialarchitect.ui.Screens.pick;
import static ru.quabenix.financialarchitect.ui.Screens.shown;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.data.account.Account;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.Ledger;
import ru.quabenix.financialarchitect.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TransferEditFragmentTest {

    /** A transfer between accounts in two currencies is saved, edited and deleted. */
    @Test
    public void transferMovesMoneyBetweenAccounts() throws Exception {
        // The euro currency and the Wallet account are saved before launch, so the form's account
        // spinners list Wallet.
        Context context = RuntimeEnvironment.getApplication();
        Currency euro = new Currency(context);
        euro.setTitle("EUR");
        euro.save();
        Account wallet = new Account(context);
        wallet.setTitle("Wallet");
        wallet.setCurrencyId(euro.getId());
        wallet.save();
        MainActivity main = (MainActivity) AndroidHost.launch(
                new Intent("ru.sample_developer.financialarchitect.NEW_TRANSFER"));

        ContainerActivity form = opened(main);
        pick((Spinner) form.findViewById(R.id.from_account), "Cash");
        pick((Spinner) form.findViewById(R.id.to_account), "Wallet");
        // different currencies: the form asks for the amount that arrives
        await(() -> form.findViewById(R.id.to_amount_row).getVisibility() == View.VISIBLE);
        ((EditText) form.findViewById(R.id.from_amount)).setText("10");
        ((EditText) form.findViewById(R.id.to_amount)).setText("9");
        menu(form, "save");
        await(form::isFinishing);
        // The main list names a transfer by its source and target accounts.
        awaitText(main, "Cash - Wallet");
        String list = shown(main);
        // Each side is shown in its own currency: 10 USD leaving and 9 EUR arriving.
        assertTrue(list, list.contains("10.00 USD") && list.contains("9.00 EUR"));

        click(main, "Cash - Wallet");
        ContainerActivity edit = opened(main);
        // The edit form fills asynchronously; waiting for 10.00 keeps the new value from being
        // typed before the loaded one overwrites it.
        await(() -> ((EditText) edit.findViewById(R.id.from_amount)).getText().toString().equals("10.00"));
        ((EditText) edit.findViewById(R.id.from_amount)).setText("20");
        menu(edit, "save");
        awaitText(main, "20.00 USD");

        click(main, "Cash - Wallet");
        ContainerActivity delete = opened(main);
        await(() -> ((EditText) delete.findViewById(R.id.from_amount)).getText().toString().equals("20.00"));
        menu(delete, "delete");
        // Deleting asks for confirmation, and the transfer is only removed once it is confirmed.
        confirm();
        await(() -> !shown(main).contains("Cash - Wallet"));
    }

    /** A transfer refused for its missing arriving amount says why, settles, and saves once it is filled. */
    @Test
    public void refusedTransferSettlesAndSavesOnceTheArrivingAmountIsFilled() {
        MainActivity main = (MainActivity) AndroidHost.launch(
                new Intent("ru.sample_developer.financialarchitect.NEW_TRANSFER"));
        // an XTS wallet beside the Cash account in USD that the first start made
        new Ledger();
        ContainerActivity form = opened(main);
        pick((Spinner) form.findViewById(R.id.from_account), "Cash");
        pick((Spinner) form.findViewById(R.id.to_account), "Wallet");
        await(() -> form.findViewById(R.id.to_amount_row).getVisibility() == View.VISIBLE);
        ((EditText) form.findViewById(R.id.from_amount)).setText("10");
        menu(form, "save");

        // The error is set on the arriving amount's layout, the field that was left empty.
        assertEquals("Enter an amount", String.valueOf(((TextInputLayout) form.findViewById(R.id.to_amount_layout)).getError()));
        // the screen settles: the main looper runs out of work, it does not lay the form out forever
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 200 tasks one at a time; a form that kept scheduling work would leave the
        // looper busy at the cap and fail the next assertion.
        for (int task = 0; task < 200 && !looper.isIdle(); task++) looper.runOneTask();
        assertTrue("the form never settles", looper.isIdle());

        ((EditText) form.findViewById(R.id.to_amount)).setText("9");
        menu(form, "save");
        await(form::isFinishing);
        // Amounts are stored in hundredths, and Cash started at zero: 10.00 leaving gives -1000,
        // and 9.00 arriving gives 900 in Wallet.
        assertEquals(-1000, balance("Cash"));
        assertEquals(900, balance("Wallet"));
    }

    /**
     * Reads the amount column of the first account with that title, and the try closes the cursor;
     * if no row matches, moveToFirst returns false and getLong throws.
     */
    private static long balance(String account) {
        try (Cursor c = AndroidHost.database().getReadableDatabase()
                .rawQuery("SELECT amount FROM accounts WHERE title = ?", new String[]{account})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
