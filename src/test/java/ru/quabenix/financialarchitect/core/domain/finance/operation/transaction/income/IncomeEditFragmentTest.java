/*
 * Starts the app with the NEW_INCOME shortcut intent, which AndroidHost delivers to the launcher
 * activity, and works in the income form that opens. A save without an account must show "Enter
 * account" and keep the form open. After Card is picked, the save closes the form, and the
 * accounts tab shows 200.00 USD.
 */
package ru.quabenix.financialarchitect.core.domain.finance.operation.transaction.income;

import static org.junit.Assert.assertFalse;
import static ru.quabenix.financialarchitect.ui.Screens.await;
import static ru.quabenix.financialarchitect.ui.Screens.awaitText;
import static ru.quabenix.financialarchitect.ui.Screens.menu;
import static ru.quabenix.financialarchitect.ui.Screens.opened;
import static ru.quabenix.financialarchitect.ui.Screens.pick;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class IncomeEditFragmentTest {

    /** The "new income" shortcut opens the form; it refuses a missing account, then saves. */
    @Test
    public void incomeIsRecordedAndRaisesTheBalance() {
        MainActivity main = (MainActivity) AndroidHost.launch(
                new Intent("ru.sample_developer.financialarchitect.NEW_INCOME"));
        ContainerActivity form = opened(main);
        // Salary and Card are picked by their shown text, so both must exist on a fresh start.
        pick((Spinner) form.findViewById(R.id.category), "Salary");
        ((EditText) form.findViewById(R.id.amount)).setText("200");
        menu(form, "save");
        awaitText(form, "Enter account");
        // The refused save leaves the form open for the account to be added.
        assertFalse(form.isFinishing());

        pick((Spinner) form.findViewById(R.id.account), "Card");
        menu(form, "save");
        await(form::isFinishing);

        main.selectMenuItem(R.id.accountList);
        awaitText(main, "200.00 USD");
    }
}
