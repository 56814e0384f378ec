/*
 * Base for the provider's per-table handlers. The provider passes in the URI and the matched item
 * code, and isItem decides whether the code means one row or a collection. The public query,
 * update and delete methods then dispatch to the matching protected hook. Every hook throws
 * UnsupportedOperationException unless a subclass overrides it, so a handler supports only the
 * operations it implements.
 */
package ru.quabenix.financialarchitect.provider.handlers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public abstract class BaseHandler {

    /**
     * Set by each subclass constructor. If it is left unset, the MIME type ends in the literal
     * text null.
     */
    String subtype;

    public BaseHandler() {}

    public String getType(int itemCode) {
        if (isItem(itemCode)) {
            return "vnd.android.cursor.item/vnd.com.example.financialarchitect.provider." + subtype;
        } else {
            return "vnd.android.cursor.dir/vnd.com.example.financialarchitect.provider." + subtype;
        }
    }

    protected abstract boolean isItem(int itemCode);

    /**
     * Returns null when there is no limit parameter. A non-numeric value throws
     * NumberFormatException from Integer.parseInt.
     */
    Integer getLimit(Uri uri) {
        String strLimit = uri.getQueryParameter("limit");
        if (strLimit == null) {
            return null;
        } else {
            return Integer.parseInt(strLimit);
        }
    }

    public void notifyChanged(ContentResolver resolver) {}

    /**
     * For item codes the last path segment is parsed as the row ID, so budgets/42 calls
     * queryItem(42). A non-numeric segment throws NumberFormatException.
     */
    public Cursor query(Uri uri, int itemCode, String[] projection) {
        return isItem(itemCode) ?
                queryItem(Long.parseLong(uri.getLastPathSegment()), projection) :
                queryAll(uri, projection);
    }

    Cursor queryAll(Uri uri, String[] projection) {
        throw new UnsupportedOperationException();
    }

    Cursor queryItem(long itemId, String[] projection) {
        throw new UnsupportedOperationException();
    }

    /**
     * Inserts go to insertItem only for collection codes; any item code throws.
     */
    public long insert(Uri uri, int itemCode, ContentValues values) {
        if (!isItem(itemCode)) {
            return insertItem(values);
        }
        throw new UnsupportedOperationException();
    }

    long insertItem(ContentValues values) {
        throw new UnsupportedOperationException();
    }

    public int update(Uri uri, int itemCode, ContentValues values) {
        return isItem(itemCode) ?
                updateItem(Long.parseLong(uri.getLastPathSegment()), values) :
                updateAll(uri, values);
    }

    int updateItem(long itemId, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    int updateAll(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    public int delete(Uri uri, int itemCode) {
        return isItem(itemCode) ?
                deleteItem(Long.parseLong(uri.getLastPathSegment())) :
                deleteAll(uri);
    }

    int deleteItem(long itemId) {
        throw new UnsupportedOperationException();
    }

    private int deleteAll(Uri uri) {
        throw new UnsupportedOperationException();
    }
}
