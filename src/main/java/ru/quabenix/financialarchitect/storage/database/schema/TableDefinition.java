/*
 * Declares the database schema as enum constants. Each constant passes its table name and a flat
 * list of triples: column name, SQL type and the referenced table or null. The constructor splits
 * the triples into an ordered column-to-type map, used by toCreateSql to build CREATE TABLE
 * statements, and into parallel name and reference arrays. A static initializer then indexes the
 * tables by name and resolves every referenced name to its constant, which can only happen once
 * all constants exist. hasColumn accepts qualified names by stripping any table prefix.
 */
package ru.quabenix.financialarchitect.storage.database.schema;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public enum TableDefinition {

    /**
     * Ten triples give ten columns. The created_by, updated_by, delete_time and position columns
     * match the default names of the Audit, SoftDelete and PositionField annotations.
     */
    Currencies("currencies",
            "_id", "INTEGER PRIMARY KEY AUTOINCREMENT", null,
            "sync_id", "INTEGER", null,
            "create_time", "INTEGER NOT NULL", null,
            "update_time", "INTEGER", null,
            "delete_time", "INTEGER", null,
            "created_by", "INTEGER", null,
            "updated_by", "INTEGER", null,
            "deleted_by", "INTEGER", null,
            "position", "INTEGER", null,
            "title", "TEXT NOT NULL", null
    ),
    /**
     * currency_id references currencies, so its relations entry resolves to the Currencies
     * constant. The credit card category columns carry no reference.
     */
    Accounts("accounts",
            "_id", "INTEGER PRIMARY KEY AUTOINCREMENT", null,
            "sync_id", "INTEGER", null,
            "create_time", "INTEGER NOT NULL", null,
            "update_time", "INTEGER", null,
            "delete_time", "INTEGER", null,
            "created_by", "INTEGER", null,
            "updated_by", "INTEGER", null,
            "deleted_by", "INTEGER", null,
            "position", "INTEGER", null,
            "title", "TEXT NOT NULL", null,
            "amount", "INTEGER NOT NULL", null,
            "type", "INTEGER NOT NULL", null,
            "currency_id", "INTEGER NOT NULL", "currencies",
            "closed", "INTEGER NOT NULL DEFAULT 0", null,
            "sync_amount", "INTEGER", null,
            // credit cards
            "credit_card_limit", "INTEGER", null,
            "credit_card_category_id", "INTEGER", null,
            "credit_card_commission_category_id", "INTEGER", null
    ),
    /**
     * parent_id references this same table. That works because references are resolved in the
     * static block, after every constant is built.
     */
    Categories("categories",
            "_id", "INTEGER PRIMARY KEY AUTOINCREMENT", null,
            "sync_id", "INTEGER", null,
            "create_time", "INTEGER NOT NULL", null,
            "update_time", "INTEGER", null,
            "delete_time", "INTEGER", null,
            "created_by", "INTEGER", null,
            "updated_by", "INTEGER", null,
            "deleted_by", "INTEGER", null,
            "position", "INTEGER", null,
            "title", "TEXT NOT NULL", null,
            "operation_type", "INTEGER NOT NULL", null,
            "type", "INTEGER NOT NULL", null,
            // Hierarchy support
            "parent_id", "INTEGER", "categories"
    ),
    Budgets("budgets",
            "_id", "INTEGER PRIMARY KEY AUTOINCREMENT", null,
            "sync_id", "INTEGER", null,
            "create_time", "INTEGER NOT NULL", null,
            "update_time", "INTEGER", null,
            "delete_time", "INTEGER", null,
            "created_by", "INTEGER", null,
            "updated_by", "INTEGER", null,
            "deleted_by", "INTEGER", null,
            "amount", "INTEGER NOT NULL", null,
            "currency_id", "INTEGER NOT NULL", "currencies",
            "category_id", "INTEGER", "categories"
    ),
    /**
     * The source and target account and currency columns both reference accounts and currencies,
     * so relations maps two columns to each of those tables.
     */
    Operations("operations",
            "_id", "INTEGER PRIMARY KEY AUTOINCREMENT", null,
            "sync_id", "INTEGER", null,
            "create_time", "INTEGER NOT NULL", null,
            "update_time", "INTEGER", null,
            "delete_time", "INTEGER", null,
            "created_by", "INTEGER", null,
            "updated_by", "INTEGER", null,
            "deleted_by", "INTEGER", null,
            // base fields
            "type", "INTEGER NOT NULL", null,
            "date", "INTEGER NOT NULL", null,
            "amount", "INTEGER NOT NULL", null,
            "comment", "TEXT NOT NULL", null,
            "category_id", "INTEGER", "categories",
            // source data
            "account_id", "INTEGER NOT NULL", "accounts",
            "currency_id", "INTEGER NOT NULL", "currencies",
            // target data
            "to_account_id", "INTEGER", "accounts",
            "to_currency_id", "INTEGER", "currencies",
            "to_amount", "INTEGER", null
    ),

    // Partners
    Partners("partners",
            "_id", "INTEGER PRIMARY KEY AUTOINCREMENT", null,
            "sync_id", "INTEGER", null,
            "create_time", "INTEGER NOT NULL", null,
            "update_time", "INTEGER", null,
            "delete_time", "INTEGER", null,
            "user_id", "INTEGER", null,
            "login", "TEXT NOT NULL", null,
            "name", "TEXT", null,
            "status", "INTEGER", null
    ),

    // Sync State
    SyncState("sync_state",
            "_id", "INTEGER PRIMARY KEY AUTOINCREMENT", null,
            "user_id", "INTEGER", null,
            "status", "INTEGER NOT NULL", null,
            "status_update_time", "INTEGER NOT NULL", null,
            "data_block_id", "TEXT", null,
            "owner", "TEXT", null,
            "admin", "INTEGER NOT NULL", null,
            "sync_time", "INTEGER NOT NULL", null,
            "user_sync_time", "INTEGER NOT NULL", null,
            "backup_restored", "INTEGER NOT NULL", null,
            "paid_till", "INTEGER", null
    ),
    /**
     * This semicolon closes the constant list; the comma after the last constant is legal Java.
     */
    ;

    /**
     * Keyed by SQL table name, for example "operations", not by constant name. It is filled only
     * in the static block.
     */
    private static final Map<String, TableDefinition> tableMap = new HashMap<>();

    static {
        // This pass must finish before the next one, because references are resolved by looking
        // names up in tableMap.
        for (TableDefinition table : TableDefinition.values()) {
            tableMap.put(table.getTableName(), table);
        }
        for (TableDefinition table : TableDefinition.values()) {
            for (int i = 0; i < table.columnNames.length; i++) {
                String name = table.columnNames[i];
                String rel = table.relatedTables[i];
                // A referenced name that matches no table would store null in relations.
                if(rel != null)
                    table.relations.put(name, tableMap.get(rel));
            }
        }
    }

    /**
     * LinkedHashMap keeps declaration order, so the generated SQL lists columns as declared. A
     * repeated name would keep a single entry holding the last type, while columnNames would list
     * it twice.
     */
    private final Map<String, String> columns;
    private final String tableName;
    /**
     * columnNames and relatedTables are parallel arrays indexed by triple number.
     */
    private String[] columnNames;
    private String[] relatedTables;
    /**
     * Maps a column name to the table constant it references. Only columns whose third element is
     * non-null get an entry.
     */
    private Map<String, TableDefinition> relations = new HashMap<>();

    // Arguments come in triples: column name, column type, referenced table (or null)
    TableDefinition(String tableName, String... columnsAndTypes) {
        this.tableName = tableName;
        columns = new LinkedHashMap<>();
        // The division assumes whole triples; Currencies passes 30 strings, giving 10 columns. A
        // count not divisible by three makes the loop read past the end and throw
        // ArrayIndexOutOfBoundsException.
        columnNames = new String[columnsAndTypes.length / 3];
        relatedTables = new String[columnsAndTypes.length / 3];
        // i steps over whole triples, so i / 3 is the column's index and i + 1 and i + 2 are its
        // type and referenced table.
        for (int i = 0; i < columnsAndTypes.length; i += 3) {
            this.addColumn(columnsAndTypes[i], columnsAndTypes[i + 1]);
            columnNames[i / 3] = columnsAndTypes[i];
            relatedTables[i / 3] = columnsAndTypes[i + 2];
        }
    }

    /**
     * "operations.amount" gives "amount", and a name without a dot is returned unchanged.
     */
    public static String simpleName(String fullName) {
        int last = fullName.lastIndexOf('.');
        if (last == -1)
            return fullName;
        return fullName.substring(last + 1);
    }

    /**
     * Returns this for chaining; the constructor uses it to fill the column map.
     */
    TableDefinition addColumn(String columnName, String columnType) {
        this.columns.put(columnName, columnType);
        return this;
    }

    /**
     * Both "amount" and "operations.amount" match the amount column.
     */
    public boolean hasColumn(String columnName) {
        return columns.containsKey(simpleName(columnName));
    }


    /**
     * For Currencies this yields "CREATE TABLE currencies( _id INTEGER PRIMARY KEY AUTOINCREMENT,
     * sync_id INTEGER, ... title TEXT NOT NULL);". The counter i leaves out the comma after the
     * last column. Referenced tables are not emitted as foreign key clauses.
     */
    public String toCreateSql() {
        StringBuilder b = new StringBuilder("CREATE TABLE ");
        b.append(this.tableName);
        b.append("( ");
        int i = 0;
        for (Map.Entry<String, String> c : this.columns.entrySet()) {
            ++i;
            b.append(c.getKey());
            b.append(" ");
            b.append(c.getValue());
            if (i != this.columns.size())
                b.append(", ");
        }
        b.append(");");
        return b.toString();
    }

    /**
     * Returns the backing array itself, in declaration order.
     */
    public String[] getColumnNames() {
        return columnNames;
    }

    public String getTableName() {
        return tableName;
    }
}
