/*
 * Runs lists of rx Consumer or BiConsumer callbacks against one entity or a pair of entities, in
 * list order. Each loop stops at the first callback that throws. RuntimeException and the listed
 * domain exceptions propagate unchanged with their declared types, while any other checked
 * exception is wrapped in IllegalStateException.
 */
package ru.quabenix.financialarchitect.services;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.List;

import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;

public abstract class ActionDispatcher {
    /**
     * Callbacks after a throwing one are not run, and callbacks before it have already taken
     * effect; an empty list does nothing.
     */
    protected <E> void fireAll(List<Consumer<E>> actions, E entity) throws IOException, Category.CreditCardInUseException,
        Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException,
        Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent,
        ChannelMessages.ChannelException, CreditOperations.CategoryInUseException,
        TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException,
        AccrualUpdater.AccrualBlockedException {
        // Example: with actions [a, b, c] where b throws IOException, a has run, c never runs, and
        // the caller sees that same IOException.
        for(Consumer<E> action : actions) {
            try {
                action.accept(entity);
            } catch (RuntimeException | IOException | Category.CreditCardInUseException | Category.RecordInUseException
                | Category.CategoryInUseException | Category.SubcategoryExistsException | Currency.InUseException
                | ExpenseEvents.ExpenseEvent | IncomeEvents.IncomeEvent | ChannelMessages.ChannelException
                | CreditOperations.CategoryInUseException | TransferProcessor.BlockedTransferException
                | PositionUpdater.LedgerBlockedException | AccrualUpdater.AccrualBlockedException e) {
                // Rethrowing here keeps the precise type, so the method's throws clause can name
                // these exceptions instead of Exception.
                throw e;
            } catch (Exception e) {
                // The rx functional types declare Exception; the registered actions throw only the above.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Same contract as fireAll, but each callback receives both entities in the given order, first
     * then second.
     */
    protected <E> void fireAllPair(List<io.reactivex.functions.BiConsumer<E, E>> actions, E first, E second) throws IOException,
        Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException,
        Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent,
        IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException,
        TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException,
        AccrualUpdater.AccrualBlockedException {
        for(io.reactivex.functions.BiConsumer<E, E> action : actions) {
            try {
                action.accept(first, second);
            } catch (RuntimeException | IOException | Category.CreditCardInUseException | Category.RecordInUseException
                | Category.CategoryInUseException | Category.SubcategoryExistsException | Currency.InUseException
                | ExpenseEvents.ExpenseEvent | IncomeEvents.IncomeEvent | ChannelMessages.ChannelException
                | CreditOperations.CategoryInUseException | TransferProcessor.BlockedTransferException
                | PositionUpdater.LedgerBlockedException | AccrualUpdater.AccrualBlockedException e) {
                // This catch must come before the Exception handler, which Java requires, and it
                // keeps these types from being wrapped.
                throw e;
            } catch (Exception e) {
                // The rx functional types declare Exception; the registered actions throw only the above.
                throw new IllegalStateException(e);
            }
        }
    }
}
