/*
 * Single-argument consumer whose accept may throw I/O errors or any of the listed checked
 * exceptions from categories, currencies, credit operations, postings, channels and adjustments. A
 * lambda doing such work can be passed as this type without wrapping each checked exception, while
 * the code that calls accept catches or declares the same set.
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
public interface ThrowingConsumer<T> {
    /**
     * Adding a checked exception here widens what every caller of accept must catch or declare;
     * the list is the same one ThrowingRunnable.run declares.
     */
    void accept(final T value) throws IOException, Category.CreditCardInUseException,
            Category.RecordInUseException, Category.CategoryInUseException,
            Category.SubcategoryExistsException, InUseException, ExpenseEvents.ExpenseEvent,
            IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException;
}
