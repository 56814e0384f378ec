/*
 * Keeps three listener lists, for insert, update and delete, and fans each entity change out to
 * them through the fireAll and fireAllPair helpers of ActionDispatcher. BaseService calls the
 * dispatch methods inside its transactions, right after the repository write. A checked exception
 * from a dispatch method therefore propagates out of that transaction lambda. Subclasses register
 * listeners by adding to the protected lists and must supply loadAll.
 */
package ru.quabenix.financialarchitect.service2;

import io.reactivex.Observable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.services.ActionDispatcher;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;

public abstract class ChangeTracker<E extends Identifiable> extends ActionDispatcher {
    /**
     * These are plain ArrayLists that are final only as references. Subclasses add to them, and
     * nothing in this class synchronizes access.
     */
    protected final List<Consumer<E>> insertListeners = new ArrayList<>();
    protected final List<BiConsumer<E, E>> updateListeners = new ArrayList<>();
    protected final List<Consumer<E>> deleteListeners = new ArrayList<>();

    /**
     * The long throws clause lets listeners raise any of these checked domain exceptions, and
     * callers must handle or rethrow every one of them.
     */
    public void dispatchInsert(E entity) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        fireAll(insertListeners, entity);

    }

    public void dispatchDelete(E entity) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        fireAll(deleteListeners, entity);

    }

    /**
     * The first argument is the stored state from before the save and the second is the saved
     * entity. An insert has no old state, so it goes through dispatchInsert instead.
     */
    public void dispatchUpdate(E oldEntity, E newEntity) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        fireAllPair(updateListeners, oldEntity, newEntity);

    }

    /**
     * Returns options that wrap Record whatever E is; BaseService.fetchAll passes the result
     * straight through.
     */
    public abstract Observable<List<SelectOption<Record>>> loadAll();

}
