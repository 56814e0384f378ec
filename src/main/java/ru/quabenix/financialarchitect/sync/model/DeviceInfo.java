/*
 * Device entry filled by Gson deserialization: user_name, last_access_time and current_device map
 * from JSON keys onto the camel-case fields, and id and model match by name. There are only
 * getters, so values come from deserialization alone. MultipleDeviceConflict loads a list of these
 * and passes one entry's id to unregisterDevice.
 */
package ru.quabenix.financialarchitect.sync.model;

import java.util.Date;

public class DeviceInfo {
    private long id;

    @com.google.gson.annotations.SerializedName("user_name")
    private String userName;

    private String model;

    @com.google.gson.annotations.SerializedName("last_access_time")
    private Date lastAccessTime;

    @com.google.gson.annotations.SerializedName("current_device")
    private boolean currentDevice;

    public long getId() {
        return id;
    }

    public Date getLastAccessTime() {
        return lastAccessTime;
    }

    public String getModel() {
        return model;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isCurrentDevice() {
        return currentDevice;
    }
}
