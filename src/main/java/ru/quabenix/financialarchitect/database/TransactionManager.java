/*
 * Tracks nested SQLite transactions for each thread with generated ids and runs callbacks
 * registered under those ids when a transaction level ends. beginTransaction starts a database
 * transaction with a listener and then gives the thread a new id. endTransaction runs the end
 * tasks for that id and then ends the database transaction, whose listener runs the commit or the
 * rollback runnables, drops the other set and restores the enclosing id. The task maps are static
 * and shared by all threads.
 */
package ru.quabenix.financialarchitect.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.quabenix.financialarchitect.common.functional.ThrowingRunnable;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;

public class TransactionManager {

    /**
     * Holds the id of the innermost open transaction on this thread, or null outside any
     * transaction.
     */
    private static final ThreadLocal<Long> currentTransaction = new ThreadLocal<Long>() {
        @Override
        protected Long initialValue() {
            return null;
        }
    };
    private static long lastId = 0;
    private static Map<Long, Map<Integer, ThrowingRunnable>> endTasks = new HashMap<>();
    private static Map<Long, Map<Integer, Runnable>> commitRunnables = new HashMap<>();
    private static Map<Long, Map<Integer, Runnable>> rollbackRunnables = new HashMap<>();

    /**
     * Synchronized so ids stay unique across threads, and the first id is 1.
     */
    private static synchronized long nextTransactionId() {
        return ++lastId;
    }

    public static void beginTransaction(SQLiteDatabase db) {
        // Captured before the new id is set, so this level's listener can restore it when the
        // level ends.
        final Long outerId = currentTransaction.get();
        db.beginTransactionWithListener(new SQLiteTransactionListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onCommit() {
                long currentId = currentTransaction.get();

                // Commit runnables run in the inner map's iteration order, and the rollback
                // runnables for the same id are discarded without running.
                if (commitRunnables.containsKey(currentId)) {
                    for (Runnable r : commitRunnables.get(currentId).values()) {
                        r.run();
                    }
                    commitRunnables.remove(currentId);
                }
                rollbackRunnables.remove(currentId);

                // Restores the enclosing transaction's id, or null if the thread is outside one again.
                currentTransaction.set(outerId);
            }

            @Override
            public void onRollback() {
                long currentId = currentTransaction.get();

                if (rollbackRunnables.containsKey(currentId)) {
                    for (Runnable r : rollbackRunnables.get(currentId).values()) {
                        r.run();
                    }
                    rollbackRunnables.remove(currentId);
                }
                commitRunnables.remove(currentId);

                currentTransaction.set(outerId);
            }
        });

        // Set only after beginTransactionWithListener returns, so the thread gets the new id once
        // the database transaction has begun.
        currentTransaction.set(nextTransactionId());
    }

    /**
     * Returns the shared map itself, so changes made through it affect what the listeners run.
     */
    static Map getRollbackRunnables() {
        return rollbackRunnables;
    }

    public static void endTransaction(SQLiteDatabase db) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException,
            Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent,
            ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException,
            PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        // Requires a transaction begun through beginTransaction on this thread, because unboxing a
        // null id into a long throws.
        long currentId = currentTransaction.get();
        try {
            // End tasks run while the transaction is still open, before the listener fires. If one
            // throws, the remaining tasks are skipped, but the finally block still removes them
            // and ends the transaction.
            if (endTasks.containsKey(currentId)) {
                for (ThrowingRunnable r : endTasks.get(currentId).values()) {
                    r.run();
                }
            }
        } finally {
            endTasks.remove(currentId);
            db.endTransaction();
        }
    }
}
