/*
 * Shared persistence flow for entities with a numeric id. Each write runs the repository change
 * and the matching change-tracker notification inside one runInTransaction call. The work waits
 * until the returned Completable is subscribed and then runs on the IO scheduler. Subclasses set
 * logTag and entityName, which appear in every log line.
 */
package ru.quabenix.financialarchitect.service2;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;
import ru.quabenix.financialarchitect.newcore.db.Repository;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;

public abstract class BaseService<E extends Identifiable> {
    private final TransactionRunner database;
    private final Logger logger;
    private final Repository<E> dao;
    private final ChangeTracker<E> changeTracker;

    protected String logTag;
    protected String entityName;


    public BaseService(TransactionRunner database, Logger logger, Repository<E> dao, ChangeTracker<E> changeTracker) {
        this.database = database;
        this.logger = logger;
        this.dao = dao;
        this.changeTracker = changeTracker;
    }

    public io.reactivex.Completable delete(E entity) {
        // The log line is written when delete is called, not when the Completable runs, so a
        // result that is never subscribed still logs an attempt.
        logger.log(logTag, "attempt to delete " + entityName + " #" + entity.getId());
        return io.reactivex.Completable.fromAction(() -> database.runInTransaction(() -> {
            dao.delete(entity);
            changeTracker.dispatchDelete(entity);
        })).subscribeOn(Schedulers.io());
    }

    /**
     * Delegates straight to the change tracker and, unlike the other methods, sets no scheduler.
     */
    public Observable<List<SelectOption<Record>>> fetchAll() {
        return changeTracker.loadAll();
    }

    public Single<E> fetch(long id) {
        logger.log(logTag, "attempt to fetch " + entityName + " #" + id);
        return dao.observeById(id).subscribeOn(Schedulers.io());
    }

    public io.reactivex.Completable save(E entity) {
        logger.log(logTag, "attempt to save " + entityName + " #" + entity.getId());

        return io.reactivex.Completable.fromAction(() -> database.runInTransaction(() -> {
            // An id of 0 means insert. For an update, the stored row is read before dao.save
            // overwrites it, so update listeners get both the old and the new state; reading it
            // after the save would give them the new state twice.
            boolean isNew = entity.getId() == 0;
            E existing = isNew ? null : dao.findById(entity.getId());
            dao.save(entity);
            if (isNew) {
                changeTracker.dispatchInsert(entity);
            } else {
                changeTracker.dispatchUpdate(existing, entity);
            }
        })).subscribeOn(Schedulers.io());
    }
}
