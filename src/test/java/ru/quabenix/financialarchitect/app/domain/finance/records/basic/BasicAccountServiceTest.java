/*
 * Checks through FinanceGraph that an account can be renamed and that deleting it is refused while
 * a transfer refers to it. Once that transfer is deleted, the same delete goes through. Deletion
 * is read from raw rows, where a deleted account keeps its row with delete_time set.
 */
package ru.quabenix.financialarchitect.app.domain.finance.records.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.Transaction;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.FinanceGraph;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasicAccountServiceTest {

    /** An account is created and renamed; while a transfer uses it the delete is refused, after that it is deleted. */
    @Test
    public void accountIsSavedAndDeletedOnlyWhenNoOperationUsesIt() throws Exception {
        FinanceGraph f = new FinanceGraph();
        AccountRecord cash = f.account("Cash", f.currency("USD"), 500);
        // Wallet gets cash.getBank() in the place where other calls pass a currency.
        AccountRecord wallet = f.account("Wallet", cash.getBank(), 0);
        cash.setTitle("Pocket");
        f.accounts.save(cash).blockingAwait();
        assertEquals("Pocket", f.accounts.fetchById(cash.getId()).blockingGet().getTitle());

        Transaction transfer = new Transaction();
        transfer.setAccount(cash);
        transfer.setToAccount(wallet);
        transfer.setDate(new Date());
        transfer.setComment("");
        transfer.setAmount(100);
        transfer.setToAmount(100);
        f.transfers.save(transfer).blockingAwait();
        // the check the delete prompt runs first, then the delete itself
        Throwable refused = f.accounts.toCompletable(wallet).blockingGet();
        assertTrue(String.valueOf(refused), refused instanceof ChannelMessages.ChannelException);
        assertTrue(f.accounts.delete(wallet).blockingGet() instanceof ChannelMessages.ChannelException);
        // The refused delete left the row live, with delete_time still NULL.
        assertEquals(1, f.count("accounts", "_id = ? AND delete_time IS NULL", wallet.getId()));

        // The transfer goes first. With it gone, blockingAwait completes instead of throwing the
        // ChannelException.
        f.transfers.delete(transfer).blockingAwait();
        f.accounts.delete(wallet).blockingAwait();
        // The row is kept but now carries a delete_time, so no live row remains.
        assertEquals(0, f.count("accounts", "_id = ? AND delete_time IS NULL", wallet.getId()));
    }
}
