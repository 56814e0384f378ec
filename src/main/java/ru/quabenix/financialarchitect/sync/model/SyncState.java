/*
 * Local sync status that SyncService stores through SyncStateDao and pushes into its device state
 * flow. equals compares the data block id, the sync time and the three flags but not id.
 * SyncService applies distinctUntilChanged to this flow, so a state that differs from the one
 * before it only in id is not emitted. The copy constructor copies all six fields and shares the
 * same Date object.
 */
package ru.quabenix.financialarchitect.sync.model;

import java.util.Date;

public class SyncState {
    /**
     * One instance for every user; its setters are public, so a change made through one holder is
     * seen by all of them.
     */
    public static final SyncState DEFAULT = new SyncState();

    /**
     * Starts at 1; the copy constructor copies it, but equals ignores it.
     */
    private long id = 1;

    private String dataBlockId;
    private Date syncTime;
    private boolean uploadNeeded = false;
    private boolean syncInProgress = false;
    private boolean longSync = false;

    public SyncState() {
    }

    public SyncState(SyncState otherState) {
        this.id = otherState.id;
        this.dataBlockId = otherState.dataBlockId;
        this.syncTime = otherState.syncTime;
        this.uploadNeeded = otherState.uploadNeeded;
        this.syncInProgress = otherState.syncInProgress;
        this.longSync = otherState.longSync;
    }

    /**
     * Two nulls are equal; a null against a non-null is unequal in either order, because the
     * second test needs x non-null.
     */
    private boolean objectsEqual(Object x, Object y) {
        return x == null && y == null || x != null && x.equals(y);
    }

    public String getDataBlockId() {
        return dataBlockId;
    }

    public long getId() {
        return id;
    }

    public Date getSyncTime() {
        return syncTime;
    }

    public boolean isLongSync() {
        return longSync;
    }

    public boolean isSyncInProgress() {
        return syncInProgress;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SyncState)) {
            return false;
        }
        SyncState other = (SyncState) obj;
        return objectsEqual(dataBlockId, other.dataBlockId)
                && objectsEqual(syncTime, other.syncTime)
                && objectsEqual(uploadNeeded, other.uploadNeeded)
                && objectsEqual(syncInProgress, other.syncInProgress)
                && objectsEqual(longSync, other.longSync);
    }

    public boolean isUploadNeeded() {
        return uploadNeeded;
    }

    public void setDataBlockId(String dataBlockId) {
        this.dataBlockId = dataBlockId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLongSync(boolean longSync) {
        this.longSync = longSync;
    }

    public void setSyncInProgress(boolean syncInProgress) {
        this.syncInProgress = syncInProgress;
    }

    public void setSyncTime(Date syncTime) {
        this.syncTime = syncTime;
    }

    public void setUploadNeeded(boolean uploadNeeded) {
        this.uploadNeeded = uploadNeeded;
    }
}
