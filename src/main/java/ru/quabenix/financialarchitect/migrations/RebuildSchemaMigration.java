/*
 * Rebuilds the currencies, accounts, categories, budgets and operations tables in a new shape
 * while keeping their rows and ids. applySchema moves each table aside under an _old name, creates
 * the new tables, copies rows across with fresh timestamps and defaults for new columns, then
 * drops the old copies. seedData then uses the helper to ensure budget rows and to turn parent ids
 * of 0 into NULL. The copy reads the _old tables, so it must run after the renames and before the
 * drops.
 */
package ru.quabenix.financialarchitect.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

import ru.quabenix.financialarchitect.provider.query.BudgetProvider;

public class RebuildSchemaMigration extends Migration {

    RebuildSchemaMigration(final Context context) {
        super(context);
    }

    /**
     * Defines the new tables with create_time required and update_time and delete_time nullable.
     * Currencies, accounts and categories gain a position column, and operations gains
     * to_account_id, to_currency_id and to_amount.
     */
    private void createTables(SQLiteDatabase db) {
        createTable(db,
                "currencies",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "create_time INTEGER NOT NULL",
                "update_time INTEGER",
                "delete_time INTEGER",
                "position INTEGER",
                "title TEXT NOT NULL"
        );
        createTable(db,
                "accounts",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "create_time INTEGER NOT NULL",
                "update_time INTEGER",
                "delete_time INTEGER",
                "position INTEGER",
                "title TEXT NOT NULL",
                "amount INTEGER NOT NULL",
                "type INTEGER NOT NULL",
                "currency_id INTEGER NOT NULL"
        );
        createTable(db,
                "categories",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "create_time INTEGER NOT NULL",
                "update_time INTEGER",
                "delete_time INTEGER",
                "position INTEGER",
                "title TEXT NOT NULL",
                "operation_type INTEGER NOT NULL",
                "type INTEGER NOT NULL",
                "parent_id INTEGER"
        );
        createTable(db,
                "budgets",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "create_time INTEGER NOT NULL",
                "update_time INTEGER",
                "delete_time INTEGER",
                "amount INTEGER NOT NULL",
                "currency_id INTEGER NOT NULL",
                "category_id INTEGER"
        );
        createTable(db,
                "operations",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "create_time INTEGER NOT NULL",
                "update_time INTEGER",
                "delete_time INTEGER",
                "type INTEGER NOT NULL",
                "date INTEGER NOT NULL",
                "amount INTEGER NOT NULL",
                "comment TEXT NOT NULL",
                "category_id INTEGER",
                "account_id INTEGER NOT NULL",
                "currency_id INTEGER NOT NULL",
                "to_account_id INTEGER",
                "to_currency_id INTEGER",
                "to_amount INTEGER"
        );
    }

    private void copyData(SQLiteDatabase db) {
        // One timestamp in milliseconds is taken once and written into both create_time and
        // update_time of every copied row, so all rows of one run share the same value.
        Long now = new Date().getTime();
        db.execSQL("INSERT INTO currencies(_id, create_time, update_time, delete_time, position, title) " +
                "SELECT _id, " + now + ", " + now + ", null, _id, title FROM currencies_old;"
        );
        // Each account gets type 0 and a position equal to its _id, as currencies and categories
        // do; budgets and operations have no position column.
        db.execSQL("INSERT INTO accounts(_id, create_time, update_time, delete_time, position, title, amount, type, currency_id) " +
                "SELECT _id, " + now + ", " + now + ", null, _id, title, amount, 0, currency_id FROM accounts_old;"
        );
        db.execSQL("INSERT INTO categories(_id, create_time, update_time, delete_time, position, title, operation_type, type, parent_id) " +
                "SELECT _id, " + now + ", " + now + ", null, _id, title, operation_type, type, parent_id FROM categories_old;"
        );
        db.execSQL("INSERT INTO budgets(_id, create_time, update_time, delete_time, amount, currency_id, category_id) " +
                "SELECT _id, " + now + ", " + now + ", null, amount, currency_id, category_id FROM budgets_old;"
        );
        // to_account_id, to_currency_id and to_amount are filled with NULL, since they are not
        // read from operations_old.
        db.execSQL("INSERT INTO operations(_id, create_time, update_time, delete_time, type, date, amount, comment, category_id, account_id, currency_id, to_account_id, to_currency_id, to_amount) " +
                "SELECT _id, " + now + ", " + now + ", null, type, date, amount, comment, category_id, account_id, currency_id, null, null, null FROM operations_old;"
        );
    }

    public static void fixParentIds(SQLiteOpenHelper helper) {
        // Only rows whose parent_id is exactly 0 change; NULL parents and non-zero parent ids stay
        // as they are.
        String sql = "UPDATE categories SET parent_id = NULL WHERE parent_id = 0";
        helper.getWritableDatabase().execSQL(sql);
    }

    @Override
    public void seedData(SQLiteOpenHelper helper) {
        BudgetProvider budgetProvider = new BudgetProvider(helper);
        budgetProvider.ensureBudgetRows();
        fixParentIds(helper);
    }

    @Override
    public void applySchema(SQLiteDatabase db) {
        // The new tables take the original names, so the old ones must be renamed out of the way
        // before createTables runs.
        renameTable(db, "currencies", "currencies_old");
        renameTable(db, "accounts", "accounts_old");
        renameTable(db, "categories", "categories_old");
        renameTable(db, "budgets", "budgets_old");
        renameTable(db, "operations", "operations_old");
        createTables(db);
        copyData(db);
        // The _old tables are dropped only after copyData has read them.
        dropTable(db, "currencies_old");
        dropTable(db, "accounts_old");
        dropTable(db, "categories_old");
        dropTable(db, "budgets_old");
        dropTable(db, "operations_old");
    }
}
