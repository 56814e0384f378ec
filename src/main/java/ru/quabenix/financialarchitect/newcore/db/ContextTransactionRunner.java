/*
 * Adapts the TransactionRunner interface to the QueryBuilder transaction helper, using an Android
 * Context that is fixed at construction. The action is passed on as a method reference. The long
 * throws clause mirrors the checked exceptions that TransactionRunner declares.
 */
package ru.quabenix.financialarchitect.newcore.db;

import android.content.Context;

import ru.quabenix.financialarchitect.common.functional.ThrowingRunnable;

import java.io.IOException;

import ru.quabenix.financialarchitect.database.QueryBuilder;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;

/**
 * Выполняет действие в транзакции поверх {@link Context}.
 */
public class ContextTransactionRunner implements TransactionRunner {
    /**
     * Held for the runner's lifetime and given to every transaction it starts.
     */
    private final Context context;

    public ContextTransactionRunner(final Context context) {
        this.context = context;
    }

    @Override
    public void runInTransaction(final ThrowingRunnable action) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        // Any commit or rollback behaviour comes from QueryBuilder.runInTransaction, because this
        // class adds no handling of its own around the action.
        QueryBuilder.runInTransaction(context, action::run);
    }
}
