/*
 * Accumulates the parts of an SQL query (columns, WHERE conditions with their bound arguments,
 * grouping, ordering and a limit) and returns each part as a string or string array through its
 * getters. Each where helper passes its work to addClause and then to addWhere. addWhere appends a
 * parenthesized condition to selections and appends its values to selectionArgs in the same order,
 * so the ? markers and the argument array stay aligned. Every mutator returns the builder cast to
 * T, so a subclass can chain calls and keep its own type.
 */
package ru.quabenix.financialarchitect.database;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The unchecked warnings come from the (T) this casts, which hold when each subclass passes itself
 * as T.
 */
@SuppressWarnings("unchecked")
public class QueryBuilder3<T extends QueryBuilder3<T>> {

    private static String joinWith(String separator, String... parts) {
        return TextUtils.join(separator, parts);
    }

    protected final List<String> extraColumns = new ArrayList<>();
    private final List<String> columns = new ArrayList<>();
    private final List<String> joins = new ArrayList<>();
    private final List<Object> rawArgs = new ArrayList<>();
    private final List<String> selections = new ArrayList<>();
    private final List<Object> selectionArgs = new ArrayList<>();
    private final List<String> groupBy = new ArrayList<>();
    /**
     * orderColumns and orderAscending are parallel lists: getOrderBy reads entry i of both, so
     * they must grow and clear together.
     */
    private final List<String> orderColumns = new ArrayList<>();
    private final List<Boolean> orderAscending = new ArrayList<>();
    private Long limit = null;
    private Long offset = null;

    /**
     * Builds the ? markers for a set of values and counts a List argument as one marker per
     * element. For example, placeholders(5, Arrays.asList(a, b, c)) gives n = 2 + (3 - 1) = 4 and
     * returns " ?, ?, ?, ?", and the result starts with a space.
     */
    public static String placeholders(Object... args) {
        int n = args.length;
        for (Object arg : args) {
            if (arg instanceof List) {
                n += ((List<?>) arg).size() - 1;
            }
        }

        // No values, or only empty Lists, give an empty string instead of a lone marker.
        if (n < 1) {
            return "";
        }

        final StringBuilder sb = new StringBuilder(n * 2 - 1);
        sb.append(" ?");

        for (int i = 1; i < n; i++) {
            sb.append(", ?");
        }

        return sb.toString();
    }

    public T addColumns(String... columns) {
        Collections.addAll(this.columns, columns);
        return (T) this;
    }

    public T groupBy(String... cols) {
        this.groupBy.addAll(Arrays.asList(cols));
        return (T) this;
    }

    /**
     * Adds to any existing ordering instead of replacing it, and every column in one call gets the
     * same direction: orderBy(false, "date", "amount") later yields "date DESC, amount DESC".
     */
    public T orderBy(boolean ascending, String... cols) {
        Collections.addAll(orderColumns, cols);
        Boolean[] direction = new Boolean[cols.length];
        Arrays.fill(direction, ascending);
        Collections.addAll(orderAscending, direction);
        return (T) this;
    }

    /**
     * The operator already holds its own " ?" markers, so addWhere adds none and only records val1
     * and val2 as arguments.
     */
    public T whereBetween(String col, Object val1, Object val2) {
        return addClause(col, "BETWEEN ? AND ?", val1, val2);
    }

    public T whereEquals(String col, Object val) {
        return addClause(col, "=", val);
    }

    public T whereNotEquals(String col, Object val) {
        return addClause(col, "<>", val);
    }

    /**
     * Lists among vals expand both in the markers and in the bound arguments, so whereIn("id",
     * Arrays.asList(1, 2)) binds two values.
     */
    public T whereIn(String col, Object... vals) {
        return addClause(col, "IN ( " + placeholders(vals) + " )", vals);
    }

    public T whereNull(String col) {
        return addClause(col, "IS NULL");
    }

    /**
     * Joins the column and the operator with one space, so ("amount", ">") becomes "amount >", and
     * addWhere then appends the marker.
     */
    public T addClause(String col, String op, Object... vals) {
        addWhere(joinWith(" ", col, op), vals);
        return (T) this;
    }

    /**
     * Flattens List values into selectionArgs in call order, then wraps the condition in
     * parentheses so that an OR inside it cannot bind across the AND that getSelection places
     * between conditions.
     */
    public T addWhere(String where, Object... vals) {
        for (Object val : vals) {
            if (val instanceof List) {
                List<?> vals2 = (List<?>) val;
                selectionArgs.addAll(vals2);
            } else {
                selectionArgs.add(val);
            }
        }
        // Only the exact text " ?" counts as a marker already present, so a hand-written condition
        // must put a space before each ? for no extra markers to be appended.
        if (!where.contains(" ?")) {
            where += " " + placeholders(vals);
        }
        where = "(" + where + ")";
        selections.add(where);
        return (T) this;
    }

    public String[] getColumns() {
        return columns.toArray(new String[columns.size()]);
    }

    public String getJoins() {
        return TextUtils.join(" ", joins);
    }

    /**
     * Returns "offset, limit" when both are set, only the limit when the offset is null, and an
     * empty string whenever limit is null.
     */
    public String getLimit() {
        StringBuilder ret = new StringBuilder();
        if (limit != null) {
            if (offset != null) {
                ret.append(offset).append(", ");
            }
            ret.append(limit);
        }

        return ret.toString();
    }

    /**
     * Writes "col ASC" or "col DESC" for each entry, with commas between entries but none after
     * the last, and returns an empty string when no ordering was added.
     */
    public String getOrderBy() {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < orderColumns.size(); i++) {
            ret.append(orderColumns.get(i));
            if (orderAscending.get(i)) {
                ret.append(" ASC");
            } else {
                ret.append(" DESC");
            }

            if (i != orderColumns.size() - 1) {
                ret.append(", ");
            }
        }
        return ret.toString();
    }

    public String getSelection() {
        return TextUtils.join(" AND ", selections);
    }

    /**
     * Clears the conditions and their arguments together so the two stay aligned, and leaves
     * columns, grouping and ordering as they are.
     */
    public T clearWhere() {
        selections.clear();
        selectionArgs.clear();
        return (T) this;
    }

    public T setColumns(List<String> columns) {
        this.columns.clear();
        this.columns.addAll(columns);
        return (T) this;
    }

    public T replaceColumns(String... columns) {
        this.columns.clear();
        return addColumns(columns);
    }


    public String[] getGroupBy() {
        return groupBy.toArray(new String[groupBy.size()]);
    }

    /**
     * Uses the same conversion as getSelectionArgs, applied to rawArgs.
     */
    public String[] getRawArgs() {
        String[] ret = new String[rawArgs.size()];
        for (int i = 0; i < rawArgs.size(); i++) {
            Object arg = rawArgs.get(i);
            ret[i] = arg == null ? "null" : arg.toString();
        }
        return ret;
    }

    /**
     * Converts each argument with toString, and a null argument becomes the text "null".
     */
    public String[] getSelectionArgs() {
        String[] ret = new String[selectionArgs.size()];
        for (int i = 0; i < selectionArgs.size(); i++) {
            Object arg = selectionArgs.get(i);
            ret[i] = arg == null ? "null" : arg.toString();
        }
        return ret;
    }

    public T setLimit(Long limit) {
        this.limit = limit;
        return (T) this;
    }


    /**
     * Unlike orderBy, first empties both parallel lists, so only the given columns remain.
     */
    public T setOrderBy(boolean ascending, String... cols) {
        orderColumns.clear();
        orderAscending.clear();
        return orderBy(ascending, cols);
    }

}
