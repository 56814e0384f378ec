/*
 * Extends QueryBuilder with an entity mapper, so queries start with the mapped columns, accept
 * field names in clauses and return entity objects. Insert, update and delete call the mapper's
 * lifecycle listeners before and after the underlying operation in one transaction, joining one
 * already open on the database, and a soft delete listener, when present, replaces the plain
 * delete. rawQuery2 lets listeners adjust the query before it runs, and getList builds an entity
 * from each row and passes it to onPostLoad listeners. toObservable and observe re-run work on the
 * io scheduler whenever a URI of the query reports a change.
 */
package ru.quabenix.financialarchitect.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.common.functional.ThrowingRunnable;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.db.hooks.LifecycleCallbacks;
import ru.quabenix.financialarchitect.storage.database.hooks.softdelete.SoftDeleteBehavior;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.loader.UriChangeObserver;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

public class QueryBuilder2<T extends QueryBuilder2<T, E>, E extends BaseRecord> extends QueryBuilder<T> {

    /**
     * Item emitted for each change signal in toObservable; its value carries no data.
     */
    public static final Object LOCK = new Object();
    private EntityMapper<E> mapper;
    /**
     * Extra tables whose content URIs getUris adds; starts empty.
     */
    private final List<String> watchedTables;
    /**
     * A field because the transaction lambdas must assign the result, and a lambda cannot assign a
     * local variable.
     */
    private long affectedRows;

    private QueryBuilder2(Context context, EntityMapper<E> mapper) {
        super(context, mapper.getTableName());
        watchedTables = new ArrayList<>();
        this.mapper = mapper;
    }

    public static <T extends QueryBuilder2<T, E>, E extends BaseRecord> QueryBuilder2<T, E> forClass(Context context, Class<E> entityClass) {
        EntityMapper<E> mapper = EntityMapper.forClass(context, entityClass);
        return QueryBuilder2.forMapper(context, mapper);
    }

    static <T extends QueryBuilder2<T, E>, E extends BaseRecord> QueryBuilder2<T, E> forMapper(Context context, EntityMapper<E> mapper) {
        QueryBuilder2<T, E> queryBuilder2 = new QueryBuilder2<>(context, mapper);
        // Starts with the mapped columns selected instead of every table column.
        queryBuilder2.setColumns(mapper.getColumnNames());
        return queryBuilder2;
    }

    private void runInTransaction(SQLiteDatabase db, ThrowingRunnable runnable) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        // Nested calls, such as an insert from BaseRecord.saveValues or writes made by a listener,
        // join the open transaction instead of starting another.
        if (db.inTransaction()) runnable.run();
        else QueryBuilder.runInTransaction(context, runnable);
    }

    @Override
    public int delete2() throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
        // Reset on each call, since the builder keeps the last result.
        affectedRows = 0;

        // Получаем listener для soft delete, если он есть, он заменяет обычное удаление
        SoftDeleteBehavior softDelete = mapper == null ? null : mapper.findListener(SoftDeleteBehavior.class);
        List<LifecycleCallbacks> listeners = mapper == null ? new ArrayList<>() : mapper.getListeners();

        // Order is pre-delete listeners, then plain delete or soft marking, then post-delete
        // listeners; an exception from any step skips every later step.
        runInTransaction(db, () -> {
            for (LifecycleCallbacks listener : listeners) {
                listener.onPreDelete(this);
            }
            if (softDelete == null) {
                affectedRows = super.delete2();
            } else {
                affectedRows = softDelete.markDeleted(this);
            }
            for (LifecycleCallbacks listener : listeners) {
                listener.onPostDelete(this);
            }
        });
        return (int) affectedRows;
    }

    @Override
    public Cursor rawQuery2() {
        // Listeners run before buildQuery, so clauses they add appear in the SQL.
        List<LifecycleCallbacks> listeners = mapper == null ? new ArrayList<>() : mapper.getListeners();
        for (LifecycleCallbacks listener : listeners) {
            listener.onPreQuery(this);
        }
        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getReadableDatabase();
        // The caller owns the cursor and must close it, as getList and BaseRecord.loadValues do.
        return db.rawQuery(buildQuery(), getArgs());
    }

    @Override
    Set<Uri> getUris() {
        // Adds a content URI for each watched table to the set from QueryBuilder.
        Set<Uri> uris = super.getUris();
        for (String table : watchedTables) {
            uris.add(QueryBuilder.contentUri(table));
        }
        return uris;
    }

    @Override
    public long insert(ContentValues values) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
        affectedRows = -1;
        List<LifecycleCallbacks> listeners = mapper == null ? new ArrayList<>() : mapper.getListeners();

        // Pre-insert listeners see the values before they are written; post-insert listeners get
        // the result of the insert, which BaseRecord stores as the new id.
        runInTransaction(db, () -> {
            for (LifecycleCallbacks listener : listeners) {
                listener.onPreInsert(this, values);
            }
            affectedRows = super.insert(values);
            for (LifecycleCallbacks listener : listeners) {
                listener.onPostInsert(this, affectedRows, values);
            }
        });
        return affectedRows;
    }

    @Override
    public int update2(ContentValues values) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
        affectedRows = 0;
        List<LifecycleCallbacks> listeners = mapper == null ? new ArrayList<>() : mapper.getListeners();

        // Same order as insert: pre-update listeners, the update of matching rows, then
        // post-update listeners, all with the same values object.
        runInTransaction(db, () -> {
            for (LifecycleCallbacks listener : listeners) {
                listener.onPreUpdate(this, values);
            }
            affectedRows = super.update2(values);
            for (LifecycleCallbacks listener : listeners) {
                listener.onPostUpdate(this, values);
            }
        });
        return (int) affectedRows;
    }

    @Override
    public T addClause(String fieldName, String condition, Object... values) {
        // Field names become column names; a name that is not mapped, such as a raw column, is
        // passed through unchanged.
        String name = mapper.getColumnName(fieldName);
        super.addClause(name == null ? fieldName : name, condition, values);
        return (T) this;
    }

    public Observable<Object> toObservable() {
        // One observer is created per toObservable call; on subscribe it registers for each query
        // URI, emits LOCK at once and again on each change callback.
        UriChangeObserver observer = new UriChangeObserver(context);
        return Observable.create(
                // Подписываемся на изменения таблиц и отдаём событие сразу и при каждом изменении
                emitter -> {
                    forEachUri(observer);
                    // Set before the first emission, so disposing at any point unregisters the
                    // observer.
                    emitter.setDisposable(Disposables.fromRunnable(observer::unregister));
                    emitter.onNext(LOCK);
                    observer.setCallback(() -> emitter.onNext(LOCK));
                }
        );
    }

    /**
     * Subscription, unsubscription and the flatMap all run on the io scheduler; callable is
     * wrapped once in a Maybe and handed to FunctionWrapper for the change signals.
     */
    public <V> Observable<V> observe(Callable<V> callable) {
        io.reactivex.Scheduler scheduler = io.reactivex.schedulers.Schedulers.io();
        Maybe listSingle = Maybe.fromCallable(callable);
        return toObservable()
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)
                .flatMapMaybe(new FunctionWrapper(listSingle));
    }

    /**
     * Listeners get each entity after its fields are set and it is marked persisted; no rows gives
     * an empty list, never null.
     */
    public List<E> getList() {
        Cursor cursor2 = rawQuery2();
        List<E> elements = new ArrayList<>();
        List<LifecycleCallbacks> listeners = mapper == null ? new ArrayList<>() : mapper.getListeners();
        while (cursor2.moveToNext()) {
            E element = mapper.readEntity(context, cursor2);
            for (LifecycleCallbacks listener : listeners) {
                listener.onPostLoad(element);
            }
            elements.add(element);
        }
        cursor2.close();
        return elements;
    }

    public Observable<List<E>> observeList() {
        // Emits a fresh list on subscription and after each change to the query's tables.
        return observe(this::getList);
    }

    public io.reactivex.Single<List<E>> listAsSingle() {
        // Deferred: the query runs at subscription, on whatever scheduler the caller picks.
        return io.reactivex.Single.fromCallable(this::getList);
    }

    public E first() {
        // The limit stays on this builder, so reusing it later keeps returning at most one row;
        // null is returned when nothing matches.
        setLimit(1L);
        List<E> list = getList();
        return list.size() > 0 ? list.get(0) : null;
    }

    public io.reactivex.Single<E> firstAsSingle() {
        // Deferred like listAsSingle; a null from first fails the Single, since RxJava does not
        // allow null results.
        return io.reactivex.Single.fromCallable(this::first);
    }

}
