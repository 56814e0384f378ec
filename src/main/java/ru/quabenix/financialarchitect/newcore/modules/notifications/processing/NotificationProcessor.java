/*
 * Persists notification entries through NotificationDao and routes each parsed Operation to the
 * OperationCreator whose operation type it is an instance of. Each DAO and creator call returning
 * a reactive type is subscribed on the RxJava io scheduler, so the work runs off the caller's
 * thread. anyEnabled and filterUnhandled instead block the calling thread on each creator call.
 * The creators array is taken once from OperationCreators and searched in that order by
 * findCreator, which all routing methods share.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.processing;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.StoredNotification;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.Operation;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationCreator;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationCreators;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.NotificationDao;
import ru.quabenix.financialarchitect.services.ActionCompletables;
import ru.quabenix.financialarchitect.services.ThrowingCompletableAction;
import ru.quabenix.financialarchitect.service2.Identifiable;
import ru.quabenix.financialarchitect.util2.BlockingHelper;

/**
 * Stores notifications and hands their operations to the matching creators.
 */
public class NotificationProcessor implements ThrowingCompletableAction {
    private final NotificationDao repository;
    /**
     * Raw type, so results of isEnabled and find are cast by the callers below.
     */
    private final OperationCreator[] creators;

    public NotificationProcessor(NotificationDao repository, OperationCreators creators) {
        this.repository = repository;
        this.creators = creators.getCreators();
    }

    @Override
    public io.reactivex.Completable toCompletable(Object instance) {
        return ActionCompletables.toCompletable(this, instance);
    }

    @Override
    public void execute(Object instance) {
        ActionCompletables.noOp(this, instance);
    }

    @Override
    public io.reactivex.Completable delete(Object instance) {
        // The cast runs when delete is called, before any Completable exists, so a
        // non-StoredNotification argument throws ClassCastException at the call rather than as a
        // stream error.
        return repository.deleteNotification((StoredNotification) instance)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Returns the first creator in array order whose getOperationType accepts the operation, so
     * the earlier creator wins on overlap. With no match it throws IllegalArgumentException naming
     * the operation's class.
     */
    private OperationCreator findCreator(Operation operation){
        for (OperationCreator cs: creators)
            if (cs.getOperationType().isInstance(operation))
                //noinspection unchecked
                return cs;

        throw new IllegalArgumentException("Creator for \"" + operation.getClass() + "\" not found");
    }

    public <T extends Identifiable> io.reactivex.Single<T> findOperation(
            Operation operation,
            Class<T> genericTType) {

        return findCreator(operation)
                .find(operation)
                .map(obj -> genericTType.isInstance(obj) ? (T) obj : null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public io.reactivex.Completable saveNotification(StoredNotification notification) {
        return repository.saveNotification(notification)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private io.reactivex.Completable persistAll(List<StoredNotification> entries) {
        return repository.saveNotifications(entries)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private io.reactivex.Completable persistOne(StoredNotification entry) {
        return repository.saveNotification(entry)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public io.reactivex.Completable deleteNotifications(DateRange dateRange) {
        return repository
                .deleteNotifications(dateRange.getStart(), dateRange.getEnd())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public Observable<List<StoredNotification>> loadNotifications(DateRange dateRange) {
        return repository.loadNotifications(dateRange.getStart(), dateRange.getEnd())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public Observable<List<StoredNotification>> loadPending(DateRange dateRange) {
        return repository.findNotifications(dateRange.getStart(), dateRange.getEnd())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public Observable<Integer> countNotifications(DateRange dateRange){
        return repository.countNotifications(dateRange.getStart(), dateRange.getEnd())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public io.reactivex.Completable clearNotifications(DateRange dateRange){
        return repository.markAllViewed(dateRange.getStart(), dateRange.getEnd())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Builds one StoredNotification per data set and saves them all in one saveNotifications call.
     * For example, entry E with three data sets saves E, new, new; a null entry saves three new
     * ones; an empty list saves an empty list and leaves E unchanged.
     */
    public io.reactivex.Completable createNotifications(
            NotificationMessage message,
            List<OperationDataHolder> dataSets,
            StoredNotification entry) {

        List<StoredNotification> notificationEntries = new ArrayList<>();

        for (OperationDataHolder dataSet: dataSets) {
            StoredNotification entryToPersist;

            if (entry != null) {
                entryToPersist = entry;
                // Clearing the reference limits the passed entry to the first data set; otherwise
                // every data set would overwrite that same entry's container.
                entry = null;
            } else {
                entryToPersist = new StoredNotification();
                entryToPersist.setMessage(message);
            }

            entryToPersist.setOperationDataContainer(dataSet);
            notificationEntries.add(entryToPersist);
        }

        return persistAll(notificationEntries);
    }

    public io.reactivex.Completable processOperation(Operation operation, Identifiable identifiable) {
        return findCreator(operation)
                .save(operation, identifiable)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public io.reactivex.Completable createNotificationFor(NotificationMessage message) {
        StoredNotification entry = new StoredNotification();
        entry.setMessage(message);

        return persistOne(entry);
    }

    /**
     * Blocks on each isEnabled and returns true at the first that emits true. Unlike tryHandle it
     * does not skip inactive operations, and a missing creator or an errored Single throws out of
     * the method.
     */
    public boolean anyEnabled(List<OperationDataHolder> dataSets){
        for (OperationDataHolder dataSet: dataSets) {
            for (Operation operation: dataSet.getOperationDataList()) {
                OperationCreator creator = findCreator(operation);

                if ((Boolean) creator.isEnabled(operation).blockingGet())
                    return true;
            }
        }

        return false;
    }

    /**
     * @param dataSets The entries to be processed
     * @return The entries that were not handled
     */
    public List<OperationDataHolder> filterUnhandled(
            List<OperationDataHolder> dataSets) {

        List<OperationDataHolder> notHandledDataSets = new ArrayList<>();

        // An exception from tryHandle is logged and that set is counted as unhandled; the returned
        // list keeps input order.
        for (OperationDataHolder dataSet: dataSets) {
            boolean imported = false;

            try {
                imported = tryHandle(dataSet);
            } catch (Exception e) {
                AppLogger.logException(e);
            }

            if (!imported)
                notHandledDataSets.add(dataSet);
        }

        return notHandledDataSets;
    }

    /**
     * Returns true at the first active operation whose creator is enabled, or whose found entry
     * the creator reports as executed. Only in the second case is the entry stored first, blocking
     * until done. An empty list or all-inactive operations give false.
     */
    private boolean tryHandle(OperationDataHolder dataSet) {
        for (Operation operation: dataSet.getOperationDataList()) {
            if (!operation.isActive())
                continue;

            OperationCreator creator = findCreator(operation);

            // An enabled creator ends the check before find runs, so nothing is stored for that
            // data set here.
            if ((Boolean) creator.isEnabled(operation).blockingGet())
                return true;

            Identifiable entry = (Identifiable) creator.find(operation).blockingGet();

            // An entry that is not executed moves on to the next operation rather than failing the
            // data set.
            if (!creator.isExecuted(entry))
                continue;

            // store handled
            BlockingHelper.await(creator.store(entry));

            return true;
        }

        return false;
    }
}
