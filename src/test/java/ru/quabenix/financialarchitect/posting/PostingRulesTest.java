/*
 * Posts expenses, incomes and transfers through FinanceGraph's services and checks the stored
 * balances after a save, an amount edit, an account change and a delete. Setup makes a USD account
 * Cash holding 1000, a Card at 0, and a final category Food under the group Living. Every save and
 * delete blocks until it completes, so each balance read sees the posting.
 */
package ru.quabenix.financialarchitect.posting;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountRecord;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.service.expense.Expense;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostingRulesTest {
    private FinanceGraph f;
    private AccountRecord cash;
    private AccountRecord card;
    private Category food;

    @Before
    public void setUp() throws Exception {
        f = new FinanceGraph();
        Currency usd = f.currency("USD");
        cash = f.account("Cash", usd, 1000);
        card = f.account("Card", usd, 0);
        // Operations go into Food, a final category, and Living is only its group.
        food = f.category("Food", f.category("Living", null));
    }

    /** An expense lowers its account; an edit posts the difference or moves it; a delete gives it back. */
    @Test
    public void expenseLowersItsAccount() throws Exception {
        Expense expense = new Expense();
        expense.setAccount(cash);
        expense.setCategory(food);
        expense.setDate(new Date());
        expense.setDescription("");
        // Cash starts at 1000, so saving 300 leaves 1000 - 300 = 700.
        expense.setAmount(300);
        f.expenses.save(expense).blockingAwait();
        assertEquals(700, f.balance(cash));

        // Saving the same expense with 500 posts only the difference of 200, which takes Cash from
        // 700 to 500.
        expense.setAmount(500);
        f.expenses.save(expense).blockingAwait();
        assertEquals(500, f.balance(cash));

        // A change of account returns the 500 to Cash (back to 1000) and charges Card, which goes
        // from 0 to -500.
        expense.setAccount(card);
        f.expenses.save(expense).blockingAwait();
        assertEquals(1000, f.balance(cash));
        assertEquals(-500, f.balance(card));

        // The delete gives the 500 back to the account the expense was on last, so Card returns to
        // 0.
        f.expenses.delete(expense).blockingAwait();
        assertEquals(0, f.balance(card));
    }

    /** An income raises its account; an edit posts the difference or moves it; a delete takes it back. */
    @Test
    public void incomeRaisesItsAccount() throws Exception {
        ru.quabenix.financialarchitect.transaction.data.Transaction income =
                new ru.quabenix.financialarchitect.transaction.data.Transaction();
        income.setAccount(cash);
        income.setDate(new Date());
        income.setDescription("");
        // 1000 + 200 = 1200 on Cash.
        income.setAmount(200);
        f.incomes.save(income).blockingAwait();
        assertEquals(1200, f.balance(cash));

        // Going from 200 to 150 posts -50, which gives 1150.
        income.setAmount(150);
        f.incomes.save(income).blockingAwait();
        assertEquals(1150, f.balance(cash));

        // Cash loses the 150 and returns to 1000, while Card rises from 0 to 150.
        income.setAccount(card);
        f.incomes.save(income).blockingAwait();
        assertEquals(1000, f.balance(cash));
        assertEquals(150, f.balance(card));

        f.incomes.delete(income).blockingAwait();
        assertEquals(0, f.balance(card));
    }

    /** A transfer takes its amount from one account and gives the destination amount to the other. */
    @Test
    public void transferMovesMoneyBetweenAccountsInTheirOwnCurrencies() throws Exception {
        // The wallet is in EUR, so the two sides of the transfer carry their own amounts.
        AccountRecord wallet = f.account("Wallet", f.currency("EUR"), 0);
        Transaction transfer = new Transaction();
        transfer.setAccount(cash);
        transfer.setToAccount(wallet);
        transfer.setDate(new Date());
        transfer.setComment("");
        transfer.setAmount(100);
        transfer.setToAmount(90);
        // Cash goes from 1000 to 1000 - 100 = 900, and the wallet gets the destination amount of
        // 90.
        f.transfers.save(transfer).blockingAwait();
        assertEquals(900, f.balance(cash));
        assertEquals(90, f.balance(wallet));

        // Only the destination amount changes: the wallet moves from 90 to 95 and Cash stays at
        // 900.
        transfer.setToAmount(95);
        f.transfers.save(transfer).blockingAwait();
        assertEquals(900, f.balance(cash));
        assertEquals(95, f.balance(wallet));

        // The delete reverses both sides, returning Cash to 1000 and the wallet to 0.
        f.transfers.delete(transfer).blockingAwait();
        assertEquals(1000, f.balance(cash));
        assertEquals(0, f.balance(wallet));
    }
}
