/*
 * Describes one table column (its name, storage type and whether it may hold null) and uses that
 * to move values between Java objects, ContentValues and Cursors. The constructor reads the
 * description from a cursor row. putValue and readValue then pick the typed put or get call by
 * column type, and getJavaType names the boxed Java class both sides expect.
 */
package ru.quabenix.financialarchitect.database;

import android.content.ContentValues;
import android.database.Cursor;

public class ColumnInfo {
    private boolean nullable;
    private ColumnType type;
    private String name;

    /**
     * Takes the name from index 1, the declared type from index 2 and the not-null flag from index
     * 3. Any flag value other than 1 counts as nullable.
     */
    ColumnInfo(Cursor row) {
        final int cid = row.getInt(0);
        this.name = row.getString(1);
        this.type = parseType(row.getString(2));
        this.nullable = row.getShort(3) != 1;
        if (!row.isNull(4)) {
            row.getString(5);
        }
    }

    private static ColumnType parseType(String typeName) {
        // Matches the whole declared type case-insensitively, so "integer" gives INTEGER while
        // "VARCHAR(20)" or "INT" gives null.
        switch(typeName.toUpperCase()) {
            case "INTEGER":
                return ColumnType.INTEGER;
            case "REAL":
                return ColumnType.REAL;
            case "TEXT":
                return ColumnType.TEXT;
            case "BLOB":
                return ColumnType.BLOB;
            default:
                return null;
        }
    }

    public Class<?> getJavaType() {
        switch(this.type) {
            case INTEGER:
                return Long.class;
            case REAL:
                return Double.class;
            case TEXT:
                return String.class;
            case BLOB:
                return byte[].class;
            default:
                return null;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * val must be of the class getJavaType returns, for example a Long for INTEGER, or the cast
     * throws ClassCastException. A null for a not-null column is not caught by the first check.
     */
    public void putValue(ContentValues cv, Object val) {
        if (nullable && val == null) {
            cv.putNull(name);
            return;
        }
        switch(this.type) {
            case INTEGER:
                cv.put(name, ((Long) val).longValue());
                break;
            case REAL:
                cv.put(name, ((Double) val).doubleValue());
                break;
            case TEXT:
                cv.put(name, (String)val);
                break;
            case BLOB:
                cv.put(name, (byte[]) val);
        }
    }

    public Object readValue(Cursor cursor) {
        int index = cursor.getColumnIndex(name);
        // The null check runs only for nullable columns. For a not-null column the typed getter is
        // called even on a null cell.
        if (nullable && cursor.isNull(index)) {
            return null;
        }
        switch(this.type) {
            case INTEGER:
                return cursor.getLong(index);
            case REAL:
                return cursor.getDouble(index);
            case TEXT:
                return cursor.getString(index);
            case BLOB:
                return cursor.getBlob(index);
            default:
                return null;
        }
    }
    public enum ColumnType {
        INTEGER,
        REAL,
        TEXT,
        BLOB,
    }
}
