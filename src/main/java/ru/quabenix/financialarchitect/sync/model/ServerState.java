/*
 * Server-side sync summary read through getters only. MultipleDeviceConflict and SyncPerformer
 * both test for a null syncTime with deviceCount above 1, and then split on whether mainDeviceUid
 * is null.
 */
package ru.quabenix.financialarchitect.sync.model;

import java.util.Date;

public class ServerState {
    private String dataBlockId;
    private Date syncTime;
    private int deviceCount;
    private String mainDeviceUid;
    private String mainDeviceName;

    public String getDataBlockId() {
        return dataBlockId;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public Date getSyncTime() {
        return syncTime;
    }

    public String getMainDeviceName() {
        return mainDeviceName;
    }

    public String getMainDeviceUid() {
        return mainDeviceUid;
    }
}
