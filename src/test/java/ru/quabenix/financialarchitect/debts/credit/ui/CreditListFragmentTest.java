/*
 * Robolectric tests of the credits tab on the debts screen, each against a fresh ApiServer.
 * addCredit fills the new-credit form and hands its result back to MainActivity by hand. The tests
 * then check three things: the received-money prompt opens an income form with the principal, a
 * payment lowers a credit's remaining debt and the tab's total, and the tab updates without being
 * reopened. Amounts are in hundredths and are traced in the comments beside each assertion.
 */
package ru.quabenix.financialarchitect.debts.credit.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.quabenix.financialarchitect.debt.DebtScreens.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.AmountEditView;
import ru.quabenix.financialarchitect.common.ui.widget.EditView;
import ru.quabenix.financialarchitect.debts.credit.CreditRecord;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.DraggableListAdapter;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.common.widget.spinner.CurrencySpinnerWidget;
import ru.quabenix.financialarchitect.util.Money;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CreditListFragmentTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        // Set before any screen opens, so the activities built in the test see this test's server.
        System.setProperty("api.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Fills and saves the new-credit form the "+" button opens; hands its result back to the list. */
    private static void addCredit(MainActivity main, String title, long principal, long debt, long monthly) {
        // The "+" action starts the form for a result instead of showing it.
        find(main, CreditListFragment.class).onItemSelected();
        // The for-result record is kept, because the form's result must later be returned with the
        // same intent.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The start is also taken off the application's queue of started activities, leaving that
        // queue clear for the screens that follow.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric does not launch a started activity by itself, so the form is built from the
        // captured intent and taken through its lifecycle.
        ContainerActivity form = Robolectric.buildActivity(ContainerActivity.class, started.intent).setup().get();
        // Fields are only set once the currency spinner holds an id, which shows the form has
        // loaded.
        await(() -> ((CurrencySpinnerWidget) form.findViewById(R.id.currency)).getCurrencyId() != null);
        ((EditView) form.findViewById(R.id.title)).setText(title);
        ((AmountEditView) form.findViewById(R.id.credit_sum)).setAmount(principal);
        ((AmountEditView) form.findViewById(R.id.debtSum)).setAmount(debt);
        ((AmountEditView) form.findViewById(R.id.monthly_payment)).setAmount(monthly);
        tapMenu(form, "save");
        await(form::isFinishing);
        // Robolectric does not return results either. The form's result code and intent are
        // delivered to MainActivity as if the form had returned them, and then idle() lets the
        // list react.
        shadowOf(main).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idle();
    }

    @Test
    public void receivedMoneyBecomesTheIncomeAndPaymentsMoveTheCreditAndTotals() {
        MainActivity main = openDebts(server, true);
        // Car has a principal of 1 000.00, a debt of 1 200.00 and a monthly payment of 100.00.
        addCredit(main, "Car", 100000, 120000, 10000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(100000, ((AmountEditView) nextScreen().findViewById(R.id.amount)).getAmount());
        // Phone's dialog is left unanswered; only its debt, 50000, matters to the totals.
        addCredit(main, "Phone", 50000, 50000, 5000);

        CreditListFragment credits = find(main, CreditListFragment.class);
        await(() -> credits.getRecyclerView().getAdapter().getItemCount() == 2);
        List<CreditRecord> items = ((DraggableListAdapter<CreditRecord, ?>) credits.getRecyclerView().getAdapter()).getItems();
        // The list order is not fixed, so Car's index is found by title and then reused for its
        // row.
        int car = items.get(0).getTitle().equals("Car") ? 0 : 1;
        CreditRecord credit = items.get(car);
        row(credits.getRecyclerView(), car).findViewById(R.id.new_payment).performClick();
        ContainerActivity expenseForm = nextScreen();
        // The payment form starts with Car's monthly payment.
        assertEquals(10000, ((AmountEditView) expenseForm.findViewById(R.id.amount)).getAmount());
        // 100.00 is paid from cash into Car's category, so Car's remaining debt becomes -(120000 -
        // 10000) = -110000.
        spend(expenseForm, cashAccount(expenseForm), credit.getCategoryRef(), 10000);

        main.selectMenuItem(R.id.debts);
        CreditListFragment shown = find(main, CreditListFragment.class);
        await(() -> shown.getRecyclerView().getAdapter().getItemCount() == 2);
        String currency = credit.getBank().getTitle();
        View row = row(shown.getRecyclerView(), car);
        assertEquals(Money.formatWithCurrency(-110000, currency), ((TextView) row.findViewById(R.id.debt_remain)).getText().toString());
        LinearLayout totals = shown.getView().findViewById(R.id.values);
        // The first child of the totals row adds the remaining debts: -110000 + -50000 = -160000.
        assertEquals(Money.formatWithCurrency(-160000, currency), ((TextView) totals.getChildAt(0)).getText().toString());
        row.performClick();
        AmountEditView paidSum = nextScreen().findViewById(R.id.paid_sum);
        // Opening the credit loads its figures asynchronously, so the paid sum is read only after
        // it leaves 0.
        await(() -> paidSum.getAmount() != 0);
        assertEquals(10000, paidSum.getAmount());
    }

    @Test
    public void aPaymentShowsOnTheCreditsTabWithoutLeavingIt() {
        MainActivity main = openDebts(server, true);
        addCredit(main, "Car", 100000, 120000, 10000);
        CreditListFragment credits = find(main, CreditListFragment.class);
        await(() -> credits.getRecyclerView().getAdapter().getItemCount() == 1);
        CreditRecord credit = ((DraggableListAdapter<CreditRecord, ?>) credits.getRecyclerView().getAdapter()).getItems().get(0);
        row(credits.getRecyclerView(), 0).findViewById(R.id.new_payment).performClick();
        ContainerActivity expenseForm = nextScreen();
        spend(expenseForm, cashAccount(expenseForm), credit.getCategoryRef(), 10000);

        String remain = Money.formatWithCurrency(-110000, credit.getBank().getTitle());
        // The tab is neither reselected nor reopened. The test waits for the row in the same list
        // to show -110000 after the payment.
        await(() -> remain.equals(((TextView) row(credits.getRecyclerView(), 0).findViewById(R.id.debt_remain)).getText().toString()));
        assertEquals(remain, ((TextView) row(credits.getRecyclerView(), 0).findViewById(R.id.debt_remain)).getText().toString());
    }
}
