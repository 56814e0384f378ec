/*
 * Base class for entity hooks in which every hook has an empty body, so a subclass overrides only
 * the points it needs, as TimestampCallback overrides the pre-insert and pre-update hooks to add
 * fields to the ContentValues.
 */
package ru.quabenix.financialarchitect.db.hooks;

import android.content.ContentValues;

import ru.quabenix.financialarchitect.database.BaseRecord;
import ru.quabenix.financialarchitect.database.QueryBuilder2;

public abstract class LifecycleCallbacks {
    public void onPostDelete(QueryBuilder2 qb) {
    }

    public void onPostLoad(BaseRecord record) {
    }

    public void onPostInsert(QueryBuilder2 qb, long id, ContentValues cv) {
    }

    public void onPostSave(BaseRecord record) {
    }

    public void onPostUpdate(QueryBuilder2 qb, ContentValues cv) {
    }

    public void onPreDelete(QueryBuilder2 qb) {
    }

    public void onPreInsert(QueryBuilder2 qb, ContentValues cv) {
    }

    public void onPreQuery(QueryBuilder2 qb) {
    }

    public void onPreSave(BaseRecord e) {
    }

    public void onPreUpdate(QueryBuilder2 qb, ContentValues cv) {
    }
}
