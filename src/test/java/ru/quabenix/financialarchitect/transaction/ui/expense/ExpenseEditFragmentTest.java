/*
 * Launches the app with the new-expense intent and fills the form that opens. A save without an
 * amount must show an error and keep the form open. A save of 25 must then close the form, and the
 * account list must show Cash with the lowered balance.
 */
package ru.quabenix.financialarchitect.transaction.ui.expense;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.quabenix.financialarchitect.ui.Screens.await;
import static ru.quabenix.financialarchitect.ui.Screens.awaitText;
import static ru.quabenix.financialarchitect.ui.Screens.menu;
import static ru.quabenix.financialarchitect.ui.Screens.opened;
import static ru.quabenix.financialarchitect.ui.Screens.pick;
import static ru.quabenix.financialarchitect.ui.Screens.shown;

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
public class ExpenseEditFragmentTest {

    /** The "new expense" shortcut opens the form; it refuses a zero amount, then saves. */
    @Test
    public void expenseIsRecordedAndLowersTheBalance() {
        MainActivity main = (MainActivity) AndroidHost.launch(
                new Intent("ru.sample_developer.financialarchitect.NEW_EXPENSE"));
        // The intent makes the main activity open the form in a container activity; opened waits
        // for it and returns it.
        ContainerActivity form = opened(main);
        pick((Spinner) form.findViewById(R.id.account), "Cash");
        pick((Spinner) form.findViewById(R.id.category), "Food");
        menu(form, "save");
        // With no amount the save is refused: the error text appears and the form does not finish.
        awaitText(form, "Enter an amount");
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.amount)).setText("25");
        ((EditText) form.findViewById(R.id.comment)).setText("lunch");
        menu(form, "save");
        // A save that succeeds finishes the form.
        await(form::isFinishing);

        main.selectMenuItem(R.id.accountList);
        // Cash started at zero, so one expense of 25 shows as -25.00 USD in the account list.
        awaitText(main, "-25.00 USD");
        assertTrue(shown(main).contains("Cash"));
    }
}
