/*
 * Robolectric tests drive the debts screen of MainActivity against an ApiServer started fresh for
 * each test. They cover three cases: the pro-function prompt an unpaid user sees, how card
 * expenses move a card's arrears and rest of limit, and the categories created for cards and
 * credits. Each test opens the screen with openDebts and creates records through the real forms
 * with fillAndSave. It then reselects the debts menu item or reuses the list, and uses await until
 * the adapter shows the server's data before asserting. The server address must be published in
 * @Before, ahead of opening any screen.
 */
package ru.quabenix.financialarchitect.debt.creditcard;

import static org.junit.Assert.assertEquals;
import static ru.quabenix.financialarchitect.debt.DebtScreens.*;

import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.AmountEditView;
import ru.quabenix.financialarchitect.common.ui.widget.EditView;
import ru.quabenix.financialarchitect.debts.credit.CreditRecord;
import ru.quabenix.financialarchitect.debts.credit.ui.CreditListFragment;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardAccount;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.DraggableListAdapter;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.common.widget.spinner.CurrencySpinnerWidget;
import ru.quabenix.financialarchitect.util.Money;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CreditCardListFragmentTest {
    private ApiServer server;

    @Before
    public void startServer() {
        // The argument is 0, so the test takes the server's real address from baseUrl() rather
        // than building it.
        server = ApiServer.start(0);
        // The address goes into the api.baseUrl system property before any activity starts, so the
        // screens opened later in the test see this test's server.
        System.setProperty("api.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Stopped after every test, so no test sees records another test created.
        server.stop();
    }

    /** Fills the title and an amount of 1 000.00 into a new card's or credit's form and saves it. */
    private static void fillAndSave(ContainerActivity form, String title, int amountField) {
        // Fields are only set once the currency spinner holds a currency id, which shows the form
        // has finished loading.
        await(() -> ((CurrencySpinnerWidget) form.findViewById(R.id.currency)).getCurrencyId() != null);
        ((EditView) form.findViewById(R.id.title)).setText(title);
        ((AmountEditView) form.findViewById(amountField)).setAmount(100000L);
        tapMenu(form, "save");
        // The form finishing is the sign that the save went through and the screen closed.
        await(form::isFinishing);
    }

    @Test
    public void unpaidUserIsShownTheProPromptAndNoCards() {
        // false gives the unpaid user named in the test.
        MainActivity main = openDebts(server, false);
        CreditCardListFragment cards = find(main, CreditCardListFragment.class);
        // The prompt is taken as the most recent dialog, and its standard message view is compared
        // with the pro_function text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.pro_function), message.getText().toString());
        assertEquals(0, cards.getRecyclerView().getAdapter().getItemCount());
    }

    @Test
    public void expensesRaiseTheCardDebtPaymentsLowerItAndAUsedCardStays() {
        MainActivity main = openDebts(server, true);
        // This opens a new-card form, which becomes the next screen.
        find(main, CreditCardListFragment.class).onItemSelected();
        fillAndSave(nextScreen(), "Visa", R.id.limit);
        // Selecting the debts item again reloads the card list, so the new card appears in it.
        main.selectMenuItem(R.id.debts);
        CreditCardListFragment cards = find(main, CreditCardListFragment.class);
        await(() -> cards.getRecyclerView().getAdapter().getItemCount() == 1);
        // The card model is read from the adapter, so the test can use its category ids and its
        // getBank() title.
        CreditCardAccount card = ((DraggableListAdapter<CreditCardAccount, ?>) cards.getRecyclerView().getAdapter()).getItems().get(0);
        View row = row(cards.getRecyclerView(), 0);
        // The row's new_payment button opens the expense form used for both operations below.
        row.findViewById(R.id.new_payment).performClick();
        ContainerActivity expenseForm = nextScreen();
        // 300.00 is spent from the card itself into its commission category, which raises the
        // debt.
        spend(expenseForm, card, card.getCreditCardCommissionCategoryId(), 30000);
        // 100.00 is paid from cash into the card's category, which lowers the debt. The expected
        // arrears are then -30000 + 10000 = -20000, and the rest of the limit is 100000 - 20000 =
        // 80000.
        spend(expenseForm, cashAccount(expenseForm), card.getCreditCardCategoryId(), 10000);

        main.selectMenuItem(R.id.debts);
        CreditCardListFragment shown = find(main, CreditCardListFragment.class);
        await(() -> shown.getRecyclerView().getAdapter().getItemCount() == 1);
        row = row(shown.getRecyclerView(), 0);
        // The currency label for the expected text is taken from getBank().getTitle(), as it
        // stands.
        String currency = card.getBank().getTitle();
        assertEquals(Money.formatWithCurrency(-20000, currency), ((TextView) row.findViewById(R.id.arrears)).getText().toString());
        assertEquals(main.getString(R.string.debts__credit_card_rest_of_limit) + " " + Money.formatWithCurrency(80000, currency),
                ((TextView) row.findViewById(R.id.rest_of_limit)).getText().toString());

        // Tapping the row itself opens the card's edit screen.
        row.performClick();
        ContainerActivity edit = nextScreen();
        // The edit form loads asynchronously, so delete is only tapped once the title shows
        // "Visa".
        await(() -> "Visa".equals(((EditView) edit.findViewById(R.id.title)).getText().toString()));
        tapMenu(edit, "delete");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The card has operations, so deleting it is refused with a toast. The expected text takes
        // the lowercased expenses string as its argument.
        assertEquals(main.getString(R.string.debts__error_credit_card_has_operations, main.getString(R.string.expenses).toLowerCase()),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardsAndCreditsGetCategoriesNamedAfterThemAndARenamedCardRenamesItsCategory() {
        MainActivity main = openDebts(server, true);
        // Two cards and then two credits are created, each through its own new form.
        for (String title : new String[] {"Visa", "Master"}) {
            find(main, CreditCardListFragment.class).onItemSelected();
            fillAndSave(nextScreen(), title, R.id.limit);
        }
        for (String title : new String[] {"Car", "Phone"}) {
            // A null argument opens an empty form for a new credit.
            Navigator.openCreditForm(find(main, CreditListFragment.class), null);
            fillAndSave(nextScreen(), title, R.id.credit_sum);
        }
        CreditCardListFragment cards = find(main, CreditCardListFragment.class);
        DraggableListAdapter<CreditCardAccount, ?> cardItems = (DraggableListAdapter<CreditCardAccount, ?>) cards.getRecyclerView().getAdapter();
        await(() -> cardItems.getItemCount() == 2);
        // The list order is not assumed, so the row is chosen by the first item's title.
        row(cards.getRecyclerView(), cardItems.getItems().get(0).getTitle().equals("Visa") ? 0 : 1).performClick();
        ContainerActivity edit = nextScreen();
        await(() -> "Visa".equals(((EditView) edit.findViewById(R.id.title)).getText().toString()));
        ((EditView) edit.findViewById(R.id.title)).setText("Visa Gold");
        tapMenu(edit, "save");
        // The save is asynchronous, so the categories are read only after the list shows the new
        // name.
        await(() -> cardItems.getItems().stream().anyMatch(card -> card.getTitle().equals("Visa Gold")));

        DraggableListAdapter<CreditRecord, ?> creditItems = (DraggableListAdapter<CreditRecord, ?>) find(main, CreditListFragment.class).getRecyclerView().getAdapter();
        await(() -> creditItems.getItemCount() == 2);
        // A set is used because only the titles matter. The expected result is six titles: two per
        // card, one per credit, and the card's titles follow its rename.
        Set<String> titles = new HashSet<>();
        for (CreditCardAccount card : cardItems.getItems()) {
            titles.add(card.getCreditCardCategory().getTitle());
            titles.add(card.getCreditCardCommissionCategory().getTitle());
        }
        for (CreditRecord credit : creditItems.getItems()) titles.add(credit.getCategory().getTitle());
        assertEquals(Set.of("Credit card category: Visa Gold", "Credit card commission category: Visa Gold",
                "Credit card category: Master", "Credit card commission category: Master",
                "Credit category: Car", "Credit category: Phone"), titles);
    }
}
