/*
 * Assembles one SQLite SELECT statement from clause lists and collects its positional arguments.
 * Builder methods append to column, join, WHERE, GROUP BY and ORDER BY lists, most of them
 * qualifying bare column names with the alias. Each list stays null until first used, a null list
 * drops its clause, and null columns means `*`. buildSql emits the clauses in SQL order, and
 * getArgs returns join, WHERE and HAVING arguments in the same order, so each `?` matches the
 * value appended with it. Another SelectQuery can be embedded as a joined subquery, carrying its
 * own arguments along.
 */
package ru.quabenix.financialarchitect.provider.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quabenix.financialarchitect.util.StringUtils;

public class SelectQuery {
    protected SQLiteOpenHelper helper;

    protected String table;
    protected List<String> orderColumns = null;
    protected Long limit = null;
    private List<String> columns = null;
    private List<String> groupColumns = null;
    private List<Boolean> orderAscending = null;
    private Long offset = null;
    /**
     * Each entry is a complete "JOIN ... AS ... ON ..." fragment. joinArgs holds the values for
     * its placeholders, in order.
     */
    private List<String> joinClauses = null;
    private List<Object> joinArgs = null;
    /**
     * Every entry after the first starts with its own connective such as AND. whereArgs is created
     * together with this list.
     */
    private List<String> whereClauses = null;
    private List<Object> whereArgs = null;
    private List<String> havingClauses = null;
    private List<Object> havingArgs = null;
    /**
     * Defaults to the table name. qualify prefixes bare columns with it, and an enclosing query
     * refers to this query's columns through it.
     */
    private String alias;

    public SelectQuery(SQLiteOpenHelper helper, String table) {
        this.helper = helper;
        this.table = table;
        this.alias = table;
    }

    public SelectQuery(SQLiteOpenHelper helper, String table, String alias) {
        this.helper = helper;
        this.table = table;
        this.alias = alias;
    }

    /**
     * Subquery arguments come first because the subquery SQL precedes the ON text. For example,
     * two subquery values and one ON value give [sub1, sub2, on1].
     */
    private SelectQuery joinQuery(String joinClause, SelectQuery query, String queryAlias, String on, Object... args) {
        String[] subargs = query.getArgs();
        Object[] finalArgs;
        if (args.length == 0 && subargs.length == 0) {
            finalArgs = args = new Object[0];
        } else if (args.length == 0) {
            finalArgs = subargs;
        } else if (subargs.length == 0) {
            finalArgs = args;
        } else {
            finalArgs = new Object[args.length + subargs.length];
            System.arraycopy(subargs, 0, finalArgs, 0, subargs.length);
            System.arraycopy(args, 0, finalArgs, subargs.length, args.length);
        }

        // The subquery is wrapped in parentheses and treated like a table under `queryAlias`.
        addJoinClause(joinClause, "( " + query.buildSql() + ") ", queryAlias, on, finalArgs);
        return this;
    }

    /**
     * Counts one `?` per argument, and a List argument counts as its size. For example, ("a", [1,
     * 2, 3]) gives "?, ?, ?, ?". Zero arguments, or a single empty List, give "".
     */
    static String placeholders(Object... args) {
        int size = args.length;
        for (Object arg : args) {
            if (arg instanceof List) {
                size += ((List) arg).size() - 1;
            }
        }
        if (size < 1) {
            return "";
        }
        StringBuilder sb = new StringBuilder(size * 2 - 1);
        sb.append("?");
        for (int i = 1; i < size; ++i) {
            sb.append(", ?");
        }
        return sb.toString();
    }

    /**
     * Add an INNER JOIN clause.
     */
    SelectQuery innerJoin(String table, String alias, String on, Object... args) {
        addJoinClause("INNER JOIN", table, alias, on, args);
        return this;
    }

    /**
     * LEFT JOIN clause.
     */
    SelectQuery leftJoinOn(String table, String alias, String on, Object... args) {
        addJoinClause("LEFT JOIN", table, alias, on, args);
        return this;
    }

    /**
     * LEFT JOIN clause.
     */
    SelectQuery leftJoin(String table, String on, Object... args) {
        addJoinClause("LEFT JOIN", table, table, on, args);
        return this;
    }

    /**
     * Add join on query.
     */
    SelectQuery leftJoinQuery(SelectQuery query, String queryAlias, String on, Object... args) {
        joinQuery("LEFT JOIN", query, queryAlias, on, args);
        return this;
    }

    /**
     * You can also add a row limit.
     */
    public SelectQuery setLimit(long limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Add an WHERE clause.
     */
    SelectQuery where(String column, String operator, Object... args) {
        // Clearing the list makes addWhere start fresh lists for clauses and arguments, so where()
        // replaces all earlier conditions instead of adding to them.
        whereClauses = null;
        addWhere("AND", column, operator, args);
        return this;
    }

    /**
     * Specify the columns that you want to select.
     */
    public SelectQuery select(String... columns) {
        // Replaces any earlier columns. The new ones are stored raw, without alias qualification.
        this.columns = new ArrayList<String>();
        return selectRaw(columns);
    }

    @Override
    public String toString() {
        return buildSql();
    }

    /**
     * Get the SQL statement.
     */
    String buildSql() {
        // For example, a query on table t with alias o produces "SELECT o.date FROM t AS o WHERE
        // o.type < ? ORDER BY o.date DESC, o._id DESC".
        StringBuilder sb = new StringBuilder();

        sb.append("SELECT ");
        sb.append(columns == null ? "*" : joinList(", ", columns));
        sb.append(" FROM ").append(table);
        if (!table.equals(alias))
            sb.append(" AS ").append(alias);
        if (joinClauses != null)
            sb.append(" ").append(joinList(" ", joinClauses));
        // Entries are joined with a space only, because each entry after the first already starts
        // with its AND/OR.
        if (whereClauses != null)
            sb.append(" WHERE ").append(joinList(" ", whereClauses));
        if (groupColumns != null)
            sb.append(" GROUP BY ").append(joinList(", ", groupColumns));
        if (havingClauses != null)
            sb.append(" HAVING ").append(joinList(" ", havingClauses));
        if (orderColumns != null)
            sb.append(" ORDER BY ").append(orderClause());
        if (limit != null) {
            sb.append(" LIMIT ");
            // Uses SQLite's "LIMIT offset, count" form when an offset is set.
            if (offset != null)
                sb.append(offset).append(", ");
            sb.append(limit);
        }

        return sb.toString();
    }

    /**
     * The first column goes through selectNew, which creates the list; later ones are qualified
     * and appended.
     */
    public SelectQuery selectColumn(String column) {
        if (columns == null) {
            return selectNew(column);
        }
        columns.add(qualify(column));
        return this;
    }

    /**
     * Qualifies before " AS " is appended. Afterwards the text contains "AS", so selectColumn
     * leaves it as it is.
     */
    public SelectQuery selectAs(String column, String columnName) {
        column = qualify(column);
        column += " AS " + columnName;
        return selectColumn(column);
    }

    public SelectQuery selectColumns(String... columns) {
        if (this.columns == null) {
            return selectNew(columns);
        }
        for (String column : columns) {
            selectColumn(column);
        }
        return this;
    }

    /**
     * Specify the columns to group by.
     */
    SelectQuery addGroupBy(String... columns) {
        if (groupColumns == null) {
            return groupByInit(columns);
        }

        for (String column : columns) {
            groupColumns.add(qualify(column));
        }
        return this;
    }

    /**
     * For example, ("savings.savings", "savings", "0") adds "IFNULL(savings.savings, 0) AS
     * savings". `defaultValue` is inserted as SQL text, not as a bound argument.
     */
    SelectQuery selectIfNull(String columnIfNull, String ifNullName, String defaultValue) {
        columnIfNull = qualify(columnIfNull);
        String raw = "IFNULL(" + columnIfNull + ", " + defaultValue + ") AS " + ifNullName;
        return selectRaw(raw);
    }
    /**
     * Columns are qualified, and each one records the same direction in the parallel
     * orderAscending list.
     */
    public SelectQuery addOrder(boolean asc, String... columns) {
        if (orderColumns == null) {
            return orderBy(asc, columns);
        }
        for (String column : columns) {
            orderColumns.add(qualify(column));
            orderAscending.add(asc);
        }
        return this;
    }

    public SelectQuery addRawColumn(String rawColumn) {
        if (columns == null) {
            return select(rawColumn);
        }
        columns.add(rawColumn);
        return this;
    }

    /**
     * The " AS " text stops selectColumn from qualifying, so `column` stays exactly as written.
     */
    public SelectQuery selectRawAs(String column, String as)
    {
        column = column + " AS " + as;
        return selectColumn(column);
    }
    /**
     * With no column list yet, select creates it and calls back here, so the columns are appended
     * unqualified.
     */
    public SelectQuery selectRaw(String... rawColumns) {
        if (columns == null) {
            return select(rawColumns);
        }
        for (String column : rawColumns) {
            addRawColumn(column);
        }
        return this;
    }

    /**
     * Append columns to group by.
     */
    SelectQuery appendGroupBy(String... columns) {
        // Unlike addGroupBy, nothing is qualified, which suits result aliases such as "period".
        if (groupColumns == null) {
            return groupBy(columns);
        }

        groupColumns.addAll(Arrays.asList(columns));
        return this;
    }

    /**
     * Appends unqualified expressions, keeping each direction aligned by index with orderColumns.
     */
    public SelectQuery addOrderRaw(boolean asc, String... rawColumns) {
        if (orderColumns == null) {
            return orderByDesc(asc, rawColumns);
        }
        for (String column : rawColumns) {
            orderColumns.add(column);
            orderAscending.add(asc);
        }
        return this;
    }

    /**
     * Adds `operator` as a whole clause with no connective. If other conditions exist, the text
     * must begin with its own AND/OR.
     */
    public SelectQuery whereClause(String where, String operator, Object... args) {
        if (whereClauses == null) {
            whereClauses = new ArrayList<>();
            whereArgs = new ArrayList<>();
        }

        for (Object arg : args) {
            if (arg instanceof List) {
                whereArgs.addAll((List) arg);
            } else {
                whereArgs.add(arg);
            }
        }

        // Placeholders are appended only when the text has no " ?" yet, one per argument, with
        // Lists expanded.
        if (!operator.contains(" ?")) {
            operator += " " + placeholders(args);
        }

        whereClauses.add(operator);

        return this;
    }

    /**
     * Add a WHERE condition joined with the given logic.
     */
    public SelectQuery addWhere(String logic, String column, String operator, Object... args) {
        // For example, a first andWhere("type", "=", 1) on alias o stores "o.type = ?" with
        // argument 1. A second call stores "AND o.date = ?". List arguments are flattened into
        // whereArgs.
        column = qualify(column);
        String stmt = whereClauses == null ? StringUtils.join(" ", column, operator) : StringUtils.join(" ", logic, column, operator);
        if (whereClauses == null) {
            whereClauses = new ArrayList<>();
            whereArgs = new ArrayList<>();
        }

        for (Object arg : args) {
            if (arg instanceof List) {
                whereArgs.addAll((List) arg);
            } else {
                whereArgs.add(arg);
            }
        }

        // Operators that already carry placeholders, such as "BETWEEN ? AND ?" or whereIn's "IN (
        // ?, ? )", are kept as given.
        if (!operator.contains(" ?")) {
            stmt += " " + placeholders(args);
        }
        whereClauses.add(stmt);
        return this;
    }

    public SelectQuery andWhere(String column, String operator, Object... args) {
        return addWhere("AND", column, operator, args);
    }

    /**
     * BETWEEN AND
     */
    SelectQuery whereBetween(String column, Object start, Object end) {
        // Both ends are bound as arguments and both are included.
        addWhere("AND", column, "BETWEEN ? AND ?", start, end);
        return this;
    }

    /**
     * Add IN clause.
     */
    SelectQuery whereIn(String column, Object... values) {
        // A List is passed as a single vararg, so placeholders expands it. For example, [4, 5]
        // gives "IN ( ?, ? )" and two arguments. An empty list yields "IN (  )"; the
        // OperationsFilter callers skip empty lists.
        String operator = "IN ( " + placeholders(values) + " )";
        addWhere("AND", column, operator, values);
        return this;
    }

    /**
     * orderColumns and orderAscending are read pairwise by index. Both lists must exist when
     * orderColumns is non-null.
     */
    public String orderClause() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < orderColumns.size(); i++) {
            sb.append(orderColumns.get(i)).append(orderAscending.get(i) ? " ASC" : " DESC");
            if (i != orderColumns.size() - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Order by columns.
     */
    public SelectQuery orderBy(boolean asc, String... columns) {
        // Resets both order lists, so earlier order columns are dropped.
        orderColumns = new ArrayList<>();
        orderAscending = new ArrayList<>();
        return addOrder(asc, columns);
    }

    /**
     * Discards earlier columns and adds the given ones qualified.
     */
    public SelectQuery selectNew(String... columns) {
        this.columns = new ArrayList<String>();
        return selectColumns(columns);
    }

    public Cursor query() {
        String sql = buildSql();
        String[] args = getArgs();
        // The returned cursor is open and must be closed by the caller.
        return helper.getReadableDatabase().rawQuery(sql, args);
    }

    public String getAlias() {
        return alias;
    }

    /**
     * The order must match the SQL text: join fragments precede WHERE, which precedes HAVING.
     */
    public String[] getArgs() {
        ArrayList<Object> allargs = new ArrayList<>();
        if (joinArgs != null) {
            allargs.addAll(joinArgs);
        }
        if (whereArgs != null) {
            allargs.addAll(whereArgs);
        }
        if (havingArgs != null) {
            allargs.addAll(havingArgs);
        }
        String[] result = new String[allargs.size()];
        for (int i = 0; i < allargs.size(); i++) {
            Object arg = allargs.get(i);
            // Values are bound as strings, and a null value becomes the four-letter text "null",
            // not SQL NULL.
            result[i] = arg == null ? "null" : arg.toString();
        }
        return result;
    }

    SelectQuery groupByInit(String... columns) {
        groupColumns = new ArrayList<String>();
        return addGroupBy(columns);
    }

    /**
     * Resets ordering like orderBy, but adds columns unqualified. The direction still comes from
     * `asc`: false gives DESC and true gives ASC.
     */
    public SelectQuery orderByDesc(boolean asc, String... columns) {
        orderColumns = new ArrayList<>();
        orderAscending = new ArrayList<>();
        return addOrderRaw(asc, columns);
    }

    public SelectQuery clearSelect() {
        columns = null;
        return this;
    }

    public SelectQuery clearOrder() {
        // orderAscending is left as it is. The next addOrder or addOrderRaw finds orderColumns
        // null and recreates both lists.
        orderColumns = null;
        return this;
    }

    private String qualify(String column) {
        // Only a bare name is prefixed. For example, "date" becomes "o.date", while "t.date",
        // "SUM(x)" and any text containing uppercase "AS" stay unchanged.
        if (alias != null && column != null && !column.isEmpty() && column.indexOf('.') == -1 && column.indexOf('(') == -1 && !column.contains("AS")) {
            return alias + '.' + column;
        }
        return column;
    }

    private SelectQuery groupBy(String... columns) {
        // Resets the group list and appends the columns raw, through appendGroupBy.
        groupColumns = new ArrayList<>();
        return appendGroupBy(columns);
    }

    private String joinList(String separator, List<String> items) {
        if (items == null)
            return "";
        List<Object> objects = new ArrayList<>(items.size());
        for (String item : items) {
            objects.add(item);
        }
        return StringUtils.joinList(separator, objects);
    }

    /**
     * Produces text such as "LEFT JOIN t AS x ON o._id = x.currency_id". List arguments are
     * flattened into joinArgs in order.
     */
    private SelectQuery addJoinClause(String joinClause, String table, String alias, String on, Object... args) {
        if (joinClauses == null) {
            joinClauses = new ArrayList<>();
            joinArgs = new ArrayList<>();
        }

        joinClauses.add(StringUtils.join(" ", joinClause, table, "AS", alias, "ON", on));
        for (Object arg : args) {
            if (arg instanceof List) {
                joinArgs.addAll((List) arg);
            } else {
                joinArgs.add(arg);
            }
        }
        return this;
    }
}
