package ru.quabenix.financialarchitect.newcore.modules.notifications.operations;

import io.reactivex.Single;

import ru.quabenix.financialarchitect.service2.Identifiable;

/**
 * @param <D> Operation. Operation from parsers
 * @param <O> Backend operation. Operation from database
 */
public interface OperationCreator<D extends Operation, O extends Identifiable> {

    /**
     * Type of generic parameter {@code D}
     */
    Class<D> getOperationType();

    /**
     * Check if given operation is enabled
     */
    Single<Boolean> isEnabled(D operation);

    /**
     * Find operation by given operation data
     */
    Single<O> find(D operation);

    /**
     * Stores operation data into backend
     */
    io.reactivex.Completable save(D source, O destination);

    /**
     * Stores an operation that was recognised in full
     */
    io.reactivex.Completable store(O operation);

    /**
     * True if operation already exists!
     * @param operation operation
     */
    boolean isExecuted(O operation);
}
