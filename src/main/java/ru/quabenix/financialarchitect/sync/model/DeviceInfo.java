package ru.quabenix.financialarchitect.sync.model;

import java.util.Date;

/**
 * Device entry as listed by the server. setMainDevice passes getId to the server when one device
 * is chosen.
 */
public class DeviceInfo {
    private long id;

    @e.b.d.x.c_2("user_name")
    private String userName;

    private String model;

    @e.b.d.x.c_2("last_access_time")
    private Date lastAccessTime;

    @e.b.d.x.c_2("current_device")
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
