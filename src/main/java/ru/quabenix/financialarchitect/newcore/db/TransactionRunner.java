/*
 * Runs a block of work inside one database transaction, so callers do not depend on the
 * Context-based helper directly. The action is a ThrowingRunnable. Its throws clause matches
 * Repository.save and delete, so repository writes can be called inside the action without
 * wrapping their exceptions.
 */
package ru.quabenix.financialarchitect.newcore.db;

import ru.quabenix.financialarchitect.common.functional.ThrowingRunnable;

import java.io.IOException;

import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;

public interface TransactionRunner {
    /**
     * ContextTransactionRunner implements this through QueryBuilder.
     */
    void runInTransaction(final ThrowingRunnable action) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException;
}
