/*
 * Contract for storing and loading one entity type. It mixes blocking calls (findById, save,
 * delete) with RxJava types (observeAll, observeById, saveAsync). The blocking writes declare a
 * long list of checked domain exceptions. Any caller of save or delete has to handle or rethrow
 * that whole set, and TransactionRunner declares the same set.
 */
package ru.quabenix.financialarchitect.newcore.db;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.IOException;
import java.util.List;

import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;

public interface Repository<E> {
    Observable<List<E>> observeAll();

    Completable saveAsync(final E e);

    /**
     * In EntityRepository this returns null when no row has the given id.
     */
    E findById(long id);

    void delete(final E entity) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException;

    /**
     * A Single yields one value or an error, not a stream of later updates.
     */
    Single<E> observeById(long id);

    void save(E entity) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException;
}
