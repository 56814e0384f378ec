/*
 * Builds ContentValues for inserts and soft deletes, stamping each map with a time and the current
 * user's id. The time is read once in the constructor, so every map built by one instance carries
 * the same instant. The user id is fetched through AuthService when first needed and then reused.
 * newRecordValues and deleteValues are built from the smaller add*Fields helpers.
 */
package ru.quabenix.financialarchitect.data;

import android.content.ContentValues;
import android.content.Context;

import java.util.Date;

import ru.quabenix.financialarchitect.auth.AuthService;

public class AuditValues {

    private Context context;
    private long timestamp;
    /**
     * Starts at -1 as the not-yet-fetched marker. A null from the fetch is kept and never retried,
     * while a fetched -1 causes another fetch on the next call.
     */
    private Long cachedUserId = -1L;

    public AuditValues(Context context) {
        this.context = context;
        this.timestamp = (new Date()).getTime();
    }

    public static void putNullableLong(ContentValues values, String field, Long value) {
        if (value == null) {
            values.putNull(field);
        } else {
            values.put(field, value);
        }
    }

    public void addCreateFields(ContentValues values) {
        values.put("create_time", timestamp);
        values.put("created_by", getUserId());
    }

    public void addUpdateFields(ContentValues values) {
        values.put("update_time", timestamp);
        values.put("updated_by", getUserId());
    }

    public ContentValues newRecordValues(long currencyId, Long categoryId) {
        var values = new ContentValues();
        values.put("currency_id", currencyId);
        putNullableLong(values, "category_id", categoryId);
        values.put("amount", 0L);
        addCreateFields(values);
        return values;
    }

    public ContentValues deleteValues() {
        var values = new ContentValues();
        values.put("delete_time", timestamp);
        values.put("deleted_by", getUserId());
        addUpdateFields(values);
        return values;
    }

    // -1 означает, что пользователь ещё не запрашивался
    public Long getUserId() {
        if (cachedUserId != null && cachedUserId.equals(-1L)) {
            cachedUserId = AuthService.fetchUserId(context);
        }
        return cachedUserId;
    }
}
