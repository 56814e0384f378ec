/*
 * Checks a credit card's running amount through the FinanceGraph data layer. Spending 300 from the
 * card and then paying 100 from Cash into the card's category leaves 300 − 100 = 200. Deleting the
 * card afterwards must be refused with BlockedTransferException, and its row must stay undeleted.
 * @Config swaps the manifest's Application for a plain one, so only the data layer is under test.
 */
package ru.quabenix.financialarchitect.adjustment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardAccount;
import ru.quabenix.financialarchitect.posting.FinanceGraph;
import ru.quabenix.financialarchitect.service.expense.Expense;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransferProcessorTest {

    /** Paying from a card raises its debt, paying into the card's category lowers it; a card with expenses is not deleted. */
    @Test
    public void cardExpensesMoveItsDebtAndBlockItsDelete() throws Exception {
        FinanceGraph f = new FinanceGraph();
        Currency usd = f.currency("USD");
        CreditCardAccount card = new CreditCardAccount();
        card.setTitle("Visa");
        card.setCurrency(usd);
        // blockingAwait waits for the save, so card.getId() is set before it is used below.
        f.cards.save(card).blockingAwait();

        expense(f, card, f.category("Food", f.category("Living", null)), 300);
        expense(f, f.account("Cash", usd, 1000), card.getCreditCardCategory(), 100);
        assertEquals(200, f.cards.fetchById(card.getId()).blockingGet().getAmount());

        // A Completable's blockingGet returns the error instead of throwing it, or null on
        // success. This lets the refusal be inspected as a value.
        Throwable refused = f.cards.delete(card).blockingGet();
        assertTrue(String.valueOf(refused), refused instanceof TransferProcessor.BlockedTransferException);
        // The accounts table keeps deleted rows with delete_time set. A count of 1 with
        // delete_time IS NULL means the card is still live.
        assertEquals(1, f.count("accounts", "_id = ? AND delete_time IS NULL", card.getId()));
    }

    private static void expense(FinanceGraph f, Record account, Category category, long amount) {
        Expense expense = new Expense();
        expense.setAccount(account);
        expense.setCategory(category);
        expense.setDate(new Date());
        expense.setDescription("");
        expense.setAmount(amount);
        f.expenses.save(expense).blockingAwait();
    }
}
