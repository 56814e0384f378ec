package ru.quabenix.financialarchitect.provider.query;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a table row between a JSON document and {@link ContentValues}, and
 * holds the timestamp and author helpers shared by all JSON mappers.
 */
public abstract class JsonMapper {

    /**
     * Constructs column values of the object that will be saved in the
     * database. Fields with null values are stored.
     *
     * @param row JSON representation of the object
     * @return values that should be stored to the database
     * @throws JSONException when unable to read data from the JSON object
     */
    public abstract ContentValues toValues(JSONObject row) throws JSONException;

    /**
     * Constructs a JSON object using the cursor: takes all fields from the
     * current record and stores them in the JSON representation of the object.
     *
     * @param data cursor that points to the entry
     * @return JSON representation of the entry
     * @throws JSONException when unable to construct the JSON object
     */
    public abstract JSONObject toJson(Cursor data) throws JSONException;

    /**
     * Stores a nullable reference into the values, as SQL NULL when the JSON
     * field is null or absent.
     *
     * @param values database values; mutated
     * @param column column name
     * @param row    JSON document
     * @param field  field name
     * @throws JSONException when the field is not a number
     */
    protected void putNullableLong(
            ContentValues values, String column, JSONObject row, String field
    ) throws JSONException {
        // isNull is true both for a missing field and for an explicit JSON null; both become SQL
        // NULL.
        if (row.isNull(field)) {
            values.putNull(column);
        } else {
            // getLong throws JSONException when the value cannot be read as a number.
            values.put(column, row.getLong(field));
        }
    }

    /**
     * Copies a nullable column into the JSON document, emitting an explicit
     * JSON null when the column is SQL NULL.
     *
     * @param target JSON document; mutated
     * @param field  field name
     * @param data   cursor over the stored row
     * @param column column index
     * @throws JSONException unexpected JSON error
     */
    protected void copyNullableLong(
            JSONObject target, String field, Cursor data, int column
    ) throws JSONException {
        if (data.isNull(column)) {
            target.put(field, JSONObject.NULL);
        } else {
            target.put(field, data.getLong(column));
        }
    }

    /**
     * Reads the create/update/delete timestamps shared by every table. Only
     * {@code createTime} is mandatory.
     *
     * @param target values to fill in with the timestamps
     * @param row    JSON representation of an object
     * @throws JSONException unexpected JSON error
     */
    protected void readTimestamps(ContentValues target, JSONObject row)
            throws JSONException {
        // createTime is required: getLong throws JSONException when it is absent or null.
        target.put("create_time", row.getLong("createTime"));
        putNullableLong(target, "update_time", row, "updateTime");
        putNullableLong(target, "delete_time", row, "deleteTime");
    }

    /**
     * Writes the create/update/delete timestamps shared by every table.
     *
     * @param row  JSON document to fill in with timestamps
     * @param data cursor over the stored row
     * @param from ordinal of the {@code createTime} column
     * @throws JSONException unexpected JSON error
     */
    protected void writeTimestamps(JSONObject row, Cursor data, int from)
            throws JSONException {
        // The three timestamps must be consecutive columns in create, update, delete order. For
        // example, from = 5 reads columns 5, 6 and 7.
        row.put("createTime", data.getLong(from));
        copyNullableLong(row, "updateTime", data, from + 1);
        copyNullableLong(row, "deleteTime", data, from + 2);
    }

    /**
     * Reads the author references shared by every table.
     *
     * @param target values to fill in with the authors
     * @param row    JSON representation of an object
     * @throws JSONException unexpected JSON error
     */
    protected void readAuthors(ContentValues target, JSONObject row)
            throws JSONException {
        // All three authors are optional; a missing field is written as SQL NULL.
        putNullableLong(target, "created_by", row, "createdBy");
        putNullableLong(target, "updated_by", row, "updatedBy");
        putNullableLong(target, "deleted_by", row, "deletedBy");
    }

    /**
     * Writes the author references shared by every table.
     *
     * @param row  JSON document to fill in with authors
     * @param data cursor over the stored row
     * @param from ordinal of the {@code createdBy} column
     * @throws JSONException unexpected JSON error
     */
    protected void writeAuthors(JSONObject row, Cursor data, int from)
            throws JSONException {
        // The author columns must be consecutive in created, updated, deleted order starting at
        // from.
        copyNullableLong(row, "createdBy", data, from);
        copyNullableLong(row, "updatedBy", data, from + 1);
        copyNullableLong(row, "deletedBy", data, from + 2);
    }
}
