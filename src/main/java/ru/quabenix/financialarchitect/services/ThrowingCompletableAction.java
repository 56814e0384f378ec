/*
 * Contract for an action on an entity, offered both as a Completable and as a direct call that
 * throws checked domain exceptions.
 */
package ru.quabenix.financialarchitect.services;

import io.reactivex.Completable;

import java.io.IOException;

import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;

public interface ThrowingCompletableAction<E> {
    Completable toCompletable(E entity);

    /**
     * Reports domain failures through the declared checked exceptions;
     * ActionCompletables.toCompletable wraps this method so those exceptions arrive as Completable
     * errors.
     */
    void execute(E entity) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException,
        Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException,
        ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException,
        CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException,
        PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException;

    Completable delete(E entity);
}
