/*
 * Pairs a change side, DEVICE or SERVER, with the date of its last change; both are set only by
 * the constructor and then read through getters.
 */
package ru.quabenix.financialarchitect.sync.model;

import java.util.Date;

public class ChangeRecord {
    public enum ChangeType {
        DEVICE,
        SERVER
    }

    private ChangeType type;

    private Date lastChangeDate;

    public ChangeRecord(ChangeType type, Date lastChangeDate) {
        this.type = type;
        this.lastChangeDate = lastChangeDate;
    }

    public Date getLastChangeDate() {
        return lastChangeDate;
    }

    public ChangeType getType() {
        return type;
    }
}
