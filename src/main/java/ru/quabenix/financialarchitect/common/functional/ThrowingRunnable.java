/*
 * Action taking no arguments whose run may throw I/O errors or any of the listed checked
 * exceptions, the same set ThrowingConsumer declares. It lets a block of such work be passed
 * around as a lambda, with the code that invokes run catching or declaring those exceptions in one
 * place.
 */
package ru.quabenix.financialarchitect.common.functional;

import java.io.IOException;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency.InUseException;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

@FunctionalInterface
public interface ThrowingRunnable {
    /**
     * Each exception named here must be caught or declared wherever run is invoked.
     */
    void run() throws IOException, Category.CreditCardInUseException,
            Category.RecordInUseException, Category.CategoryInUseException,
            Category.SubcategoryExistsException, InUseException, ExpenseEvents.ExpenseEvent,
            IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException;
}
