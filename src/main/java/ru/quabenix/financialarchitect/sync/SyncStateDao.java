/*
 * Holds the sync-state record: observe streams the stored state, and replace deletes every row
 * before inserting the new one.
 */
package ru.quabenix.financialarchitect.sync;

import io.reactivex.Observable;

import ru.quabenix.financialarchitect.sync.model.SyncState;

public abstract class SyncStateDao {

    public abstract Observable<SyncState> observe();

    abstract void insert(SyncState syncSession);

    abstract void deleteAll();

    public void replace(SyncState syncSession) {
        deleteAll();
        insert(syncSession);
    }
}
