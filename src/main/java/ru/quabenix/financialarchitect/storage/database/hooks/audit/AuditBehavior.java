/*
 * Lifecycle hook that stamps the current user's ID into audit columns just before rows are
 * written. The column names are read once from an Audit annotation in the constructor, and each
 * hook builds a fresh AuditValues from the query's context to get the ID.
 */
package ru.quabenix.financialarchitect.storage.database.hooks.audit;

import android.content.ContentValues;

import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.db.hooks.LifecycleCallbacks;
import ru.quabenix.financialarchitect.data.AuditValues;

public class AuditBehavior extends LifecycleCallbacks {
    private String createdByColumn;
    private String updatedByColumn;
    public AuditBehavior(Audit annotation) {
        createdByColumn = annotation.createdByField();
        updatedByColumn = annotation.updatedByField();
    }

    @Override
    public void onPreInsert(QueryBuilder2 query, ContentValues values) {
        // An empty column name turns stamping off. On insert the ID is always put, replacing any
        // value the caller set.
        if (!createdByColumn.isEmpty()) {
            AuditValues au = new AuditValues(query.getContext());
            values.put(createdByColumn, au.getUserId());
        }
    }

    @Override
    public void onPreUpdate(QueryBuilder2 query, ContentValues values) {
        // Unlike insert, an updater value the caller already supplied is left as it is.
        if ((!updatedByColumn.isEmpty()) && !values.containsKey(updatedByColumn)) {
            AuditValues au = new AuditValues(query.getContext());
            values.put(updatedByColumn, au.getUserId());
        }
    }
}
