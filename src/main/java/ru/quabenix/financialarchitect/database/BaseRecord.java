/*
 * Base for database-backed records: it holds the record's context, the cached EntityMapper for its
 * concrete class and a new-or-persisted flag, and turns save and delete calls into QueryBuilder2
 * operations. save goes through saveChanged, which maps fields to ContentValues and, unless told
 * not to load, reduces them for an existing record to QueryBuilder.diff against the stored row.
 * saveValues then runs pre-save listeners, the insert or update and post-save listeners inside one
 * transaction. Listeners can read the columns being written through isChanged and the row loaded
 * before the save through getPendingValues. A record built with a null context has no mapper until
 * attachContext supplies one.
 */
package ru.quabenix.financialarchitect.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.db.hooks.LifecycleCallbacks;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

public abstract class BaseRecord<T extends BaseRecord> {

    protected Context context;
    /**
     * True until saveValues inserts the record or EntityMapper.readEntity calls markPersisted; it
     * chooses insert or update on save.
     */
    protected boolean newRecord = true;
    /**
     * Shared per-class instance from EntityMapper's cache; null when constructed without a
     * context, until attachContext sets it.
     */
    private EntityMapper<T> mapper;
    // Значения записи из БД, загруженные перед сохранением
    private ContentValues pendingValues = new ContentValues();
    /**
     * Values passed to the last saveValues call; it is set before pre-save listeners run, so
     * during callbacks isChanged reports which columns this save writes.
     */
    private ContentValues changedValues = new ContentValues();

    public BaseRecord(Context context) {
        this.context = context;
        // Building a mapper reads the table's columns from the database, so the lookup needs a
        // context.
        if (context != null)
            mapper = EntityMapper.forClass(context, (Class) getClass());
    }

    public abstract long getId();

    private void notifyBeforeSave() {
        // Without a mapper no listeners run.
        List<LifecycleCallbacks> listeners = mapper == null ? new ArrayList<>() : mapper.getListeners();
        for (LifecycleCallbacks listener : listeners) {
            listener.onPreSave(this);
        }
    }

    /**
     * Reads the stored row by id; if no row matches, an empty ContentValues is returned rather
     * than null.
     */
    private ContentValues loadValues(long id) {
        QueryBuilder builder = query();
        builder.byId(id);
        Cursor cursor = builder.rawQuery2();
        ContentValues result = new ContentValues();
        if (cursor.moveToFirst()) {
            result = QueryBuilder.fromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * The id is read before the transaction and used for the update; a new record instead gets the
     * generated id written back into its id field through the mapper.
     */
    private void saveValues(ContentValues values) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        long id = getId();
        QueryBuilder.runInTransaction(context, () -> {
            changedValues = values;
            notifyBeforeSave();
            if (isNewRecord()) {
                // For a new record whose id is still 0, _id is dropped so the database assigns
                // one; a nonzero id is inserted as given.
                if (getId() == 0 && values.containsKey("_id")) values.remove("_id");
                // A new record has no stored state, so the pending snapshot is emptied.
                pendingValues = new ContentValues();
                long newRecordId = query().insert(values);
                mapper.setId(this, newRecordId);
            } else {
                query().updateById(id, values);
            }
            notifyAfterSave();
            // Cleared only after post-save listeners run, so during an insert they still see
            // isNewRecord true.
            newRecord = false;
        });
    }

    /**
     * Called when a record is built from a cursor, so its next save is an update.
     */
    protected void markPersisted() {
        newRecord = false;
    }

    protected void notifyAfterSave() throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        List<LifecycleCallbacks> listeners = mapper == null ? new ArrayList<>() : mapper.getListeners();
        for(LifecycleCallbacks listener : listeners) {
            listener.onPostSave(this);
        }
    }

    public void delete() throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        // Deletes by getId through a fresh query builder; newRecord is left as it was.
        query().deleteById(getId());
    }

    public io.reactivex.Completable deleteAsync() {
        // Runs delete on the RxJava io scheduler once subscribed; any exception, checked ones
        // included, reaches the subscriber through onError.
        return io.reactivex.Completable.fromCallable(() -> {
            delete();
            return null;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public Context getContext() {
        return context;
    }

    public EntityMapper<T> getMapper() {
        return mapper;
    }

    protected ContentValues getPendingValues() {
        return pendingValues;
    }

    public boolean isNewRecord() {
        return newRecord;
    }

    /**
     * Each call builds a new QueryBuilder2 with the mapped columns selected, so clauses never
     * carry over between calls.
     */
    public QueryBuilder2<?, T> query() {
        return QueryBuilder2.forMapper(context, mapper);
    }

    /**
     * Saves only the values that differ from the stored record.
     * @param noLoad skip loading the stored record and save all given fields
     * @param changedFields fields to save, all mapped fields if empty
     */
    public void saveChanged(boolean noLoad, String... changedFields) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        // With no names, every mapped field is converted; for an existing record, values then
        // becomes QueryBuilder.diff of the stored row and these new values.
        ContentValues newValues = mapper.toContentValues(this, changedFields),
                values = newValues;
        if (!noLoad) {
            long id = getId();
            // Reset on every loading save, so pendingValues never holds the snapshot of an earlier
            // save.
            pendingValues = new ContentValues();
            if (!isNewRecord()) {
                pendingValues = loadValues(id);
                ContentValues differences = QueryBuilder.diff(pendingValues, newValues);
                values = differences;
            }
        }
        // An empty set skips the transaction, the listeners and the write entirely.
        if (values.size() > 0) {
            saveValues(values);
        }
    }

    /**
     * Always loads and diffs; passing no names compares every mapped field.
     */
    public void save(String... changedFields) throws IOException, Category.CreditCardInUseException, Category.RecordInUseException, Category.CategoryInUseException, Category.SubcategoryExistsException, Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent, ChannelMessages.ChannelException, CreditOperations.CategoryInUseException, TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException, AccrualUpdater.AccrualBlockedException {
        this.saveChanged(false, changedFields);
    }

    public io.reactivex.Completable saveAsync() {
        return io.reactivex.Completable.fromCallable(() -> {
            // Saves all mapped fields, with loading and diff, on the io scheduler.
            save();
            return null;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public void attachContext(Context context) {
        // Only the first context is kept; later calls change nothing.
        if (this.context == null) {
            this.context = context;
            mapper = EntityMapper.forClass(context, (Class) getClass());
        }
    }

    /**
     * Reflects the keys of the last saveValues call, not field edits made since.
     */
    protected boolean isChanged(String columnName) {
        return changedValues.containsKey(columnName);
    }

}
