/*
 * Generic base class that implements Repository by mapping domain entities E to active-record rows
 * A, using a query builder keyed by the record class. Subclasses supply newEntity, toRecord and
 * fillFromEntity, and the same fillFromEntity hook serves both paths. Reads make a blank entity
 * and pass it with the record to fillFromEntity. A save converts the entity with toRecord, calls
 * saveChanged(false), and then passes the entity and the saved record to fillFromEntity. An
 * optional context of type R from createContext travels along with each call.
 */
package ru.quabenix.financialarchitect.newcore.db;

import android.content.Context;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.database.BaseRecord;
import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;

public abstract class EntityRepository<E, A extends BaseRecord<A>, R> implements Repository<E> {
    protected final Context context;
    /**
     * Both fields are given to QueryBuilder2.forClass on every query, so each call starts from a
     * new builder.
     */
    protected final Class<A> entityClass;

    public EntityRepository(final Context context, final Class<A> entityClass) {
        this.context = context;
        this.entityClass = entityClass;
    }

    @Override
    public Observable<List<E>> observeAll() {
        // Each emitted list goes through toEntities as a whole, so one shared context is built per
        // emission.
        return query().observeList().map(this::toEntities);
    }

    @Override
    public Completable saveAsync(final E e) {
        // The save runs on the io scheduler, and only when the returned Completable is subscribed.
        return AsyncHelper.saveAsync(this, e);
    }

    @Override
    public E findById(final long id) {
        final var builder = query();
        builder.byId(id);
        final var record = builder.first();
        // When no row matches, first() returns null, and the method returns a null entity instead
        // of throwing.
        if (record == null) return null;
        return toEntity(record);
    }

    @Override
    public void delete(final E entity) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        // Deletion acts on the record that toRecord builds from the entity, and no lookup by id is
        // done here.
        toRecord(entity).delete();
    }

    @Override
    public Single<E> observeById(final long id) {
        final var builder = query();
        builder.byId(id);
        // Unlike findById, this method has no null check, so the no-row case follows
        // firstAsSingle's own behaviour.
        return builder.firstAsSingle()
                .map(this::toEntity);
    }

    /**
     * Called from toEntity, toEntities and save. The third argument comes from createContext and
     * is null unless a subclass overrides it.
     */
    protected abstract void fillFromEntity(E entity, A record, R sharedContext);

    @Override
    public void save(E entity) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        final var record = toRecord(entity);
        // The record is persisted before createContext and fillFromEntity run, so both of them see
        // the record after saveChanged(false).
        record.saveChanged(false);
        final R context = createContext(record);
        fillFromEntity(entity, record, context);
    }

    protected E toEntity(A record) {
        final E result = newEntity();
        // A single record gets its own context, built from that record.
        fillFromEntity(result, record, createContext(record));
        return result;
    }

    protected List<E> toEntities(final List<A> list) {
        final List<E> result = new ArrayList<>();
        // One context, created with a null record, is reused for every row. An empty list still
        // calls createContext once and returns an empty result.
        final R context = createContext(null);
        for (final var record : list) {
            final E entity = newEntity();
            fillFromEntity(entity, record, context);
            result.add(entity);
        }
        return result;
    }

    protected long getKey(final E entity) {
        // The default key is 0 for every entity. For example, if findMapById(null) loads three
        // rows, all of them map to key 0 and the map ends with one entry, the last one.
        return 0;
    }

    public Map<Long, E> findAllById() {
        return findMapById(null);
    }

    // Если id не задан, загружает все сущности с ключами из getKey.
    public Map<Long, E> findMapById(Long id) {
        // When an id is given, the map has at most one entry, keyed by that id and not by getKey.
        // A missing row gives an empty map.
        final Map<Long, E> result = new HashMap<>();
        if (id != null) {
            final var builder = query();
            builder.byId(id);
            final var record = builder.first();
            if (record != null) {
                result.put(id, toEntity(record));
            }
        } else {
            for (final E entity : toEntities(query().getList())) {
                // If two entities share a key, the later one replaces the earlier one in the
                // HashMap.
                result.put(getKey(entity), entity);
            }
        }
        return result;
    }

    protected QueryBuilder2<?, A> query() {
        return QueryBuilder2.forClass(context, entityClass);
    }

    /**
     * toEntities calls this with null, while toEntity and save pass a record, so an override has
     * to accept a null record.
     */
    protected R createContext(A record) {
        return null;
    }

    protected abstract E newEntity();

    protected abstract A toRecord(E entity);
}
