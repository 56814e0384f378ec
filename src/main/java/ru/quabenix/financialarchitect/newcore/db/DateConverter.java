/*
 * Converts between Date and an epoch-millisecond Long in both directions, turning null into null
 * so that nullable columns round-trip.
 */
package ru.quabenix.financialarchitect.newcore.db;

public class DateConverter {
    public Long toTimestamp(java.util.Date date) {
        if (date == null) {
            return null;
        } else {
            return date.getTime();
        }
    }

    public java.util.Date toDate(Long timestamp) {
        if (timestamp == null) {
            return null;
        } else {
            return new java.util.Date(timestamp);
        }
    }
}
