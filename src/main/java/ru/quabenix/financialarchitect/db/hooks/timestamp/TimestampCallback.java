/*
 * Writes the current time in milliseconds into the ContentValues of inserts and updates, under the
 * column names taken from a Timestamps annotation.
 */
package ru.quabenix.financialarchitect.db.hooks.timestamp;

import android.content.ContentValues;

import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.db.hooks.LifecycleCallbacks;

public class TimestampCallback extends LifecycleCallbacks {
    private String createField;
    private String updateField;

    public TimestampCallback(Timestamps tsAnnotation) {
        createField = tsAnnotation.createTimeField();
        updateField = tsAnnotation.updateTimeField();
    }

    @Override
    public void onPreInsert(QueryBuilder2 qb, ContentValues cv) {
        // An empty field name turns the stamp off, and otherwise any creation time already in cv
        // is overwritten.
        if (!createField.isEmpty())
            cv.put(createField, System.currentTimeMillis());
    }

    @Override
    public void onPreUpdate(QueryBuilder2 qb, ContentValues cv) {
        boolean containsUpdateTime = cv.containsKey(updateField);

        // An empty update field name turns this off, as it does for the creation time.
        if (!updateField.isEmpty() && !containsUpdateTime)
            cv.put(updateField, System.currentTimeMillis());
    }
}
