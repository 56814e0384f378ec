/*
 * Checks through FinanceGraph the budgets a new currency gets and when it may be deleted. EUR gets
 * one budget per live expense category plus one total budget with no category. Its delete throws
 * InUseException while Wallet uses it. Once Wallet is deleted, EUR is marked deleted and its
 * budgets with it.
 */
package ru.quabenix.financialarchitect.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountRecord;
import ru.quabenix.financialarchitect.posting.FinanceGraph;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CurrencyTest {

    /** A new currency gets a budget for each expense category and a total one; it is deleted only once no account uses it. */
    @Test
    public void currencyInUseIsKeptAndAFreeOneIsDeletedWithItsBudgets() throws Exception {
        FinanceGraph f = new FinanceGraph();
        f.category("Food", f.category("Living", null));
        Currency euro = f.currency("EUR");
        // With N live expense categories, including Living and Food, EUR must have N + 1 live
        // budgets.
        long expenseCategories = f.count("categories", "operation_type = 1 AND delete_time IS NULL");
        assertEquals(expenseCategories + 1, f.count("budgets", "currency_id = ? AND delete_time IS NULL", euro.getId()));
        // The extra budget is the one whose category_id is NULL.
        assertEquals(1, f.count("budgets", "currency_id = ? AND category_id IS NULL", euro.getId()));

        AccountRecord wallet = f.account("Wallet", euro, 0);
        assertThrows(Currency.InUseException.class, euro::delete);
        assertEquals(1, f.count("currencies", "_id = ? AND delete_time IS NULL", euro.getId()));

        f.accounts.delete(wallet).blockingAwait();
        // With Wallet gone nothing uses EUR, so delete succeeds.
        euro.delete();
        assertEquals(1, f.count("currencies", "_id = ? AND delete_time IS NOT NULL", euro.getId()));
        assertEquals(0, f.count("budgets", "currency_id = ? AND delete_time IS NULL", euro.getId()));
    }
}
