/*
 * Rebuilds the currencies, accounts, categories, budgets and operations tables, adding sync_id,
 * created_by, updated_by and deleted_by columns, and creates the partners and sync_state tables.
 * applySchema renames each of the five existing tables to an _old name, creates all seven tables,
 * copies the rows of the five across, then drops the _old copies. Partners and sync_state start
 * empty. The copy reads the _old tables, so its place between the renames and the drops must be
 * kept.
 */
package ru.quabenix.financialarchitect.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class SyncSchemaMigration extends Migration {

    SyncSchemaMigration(final Context context) {
        super(context);
    }

    private void createTables(SQLiteDatabase db) {
        // Each of the five rebuilt tables gains sync_id after _id, and created_by, updated_by and
        // deleted_by after delete_time, all nullable. The remaining columns match those copyData
        // reads from the _old tables.
        createTable(db,
                "currencies",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "sync_id INTEGER",
                "create_time INTEGER NOT NULL",
                "update_time INTEGER",
                "delete_time INTEGER",
                "created_by INTEGER",
                "updated_by INTEGER",
                "deleted_by INTEGER",
                "position INTEGER",
                "title TEXT NOT NULL"
        );
        createTable(db,
                "accounts",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "sync_id INTEGER",
                "create_time INTEGER NOT NULL",
                "update_time INTEGER",
                "delete_time INTEGER",
                "created_by INTEGER",
                "updated_by INTEGER",
                "deleted_by INTEGER",
                "position INTEGER",
                "title TEXT NOT NULL",
                "amount INTEGER NOT NULL",
                "type INTEGER NOT NULL",
                "currency_id INTEGER NOT NULL"
        );
        createTable(db,
                "categories",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "sync_id INTEGER",
                "create_time INTEGER NOT NULL",
                "update_time INTEGER",
                "delete_time INTEGER",
                "created_by INTEGER",
                "updated_by INTEGER",
                "deleted_by INTEGER",
                "position INTEGER",
                "title TEXT NOT NULL",
                "operation_type INTEGER NOT NULL",
                "type INTEGER NOT NULL",
                "parent_id INTEGER"
        );
        createTable(db,
                "budgets",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "sync_id INTEGER",
                "create_time INTEGER NOT NULL",
                "update_time INTEGER",
                "delete_time INTEGER",
                "created_by INTEGER",
                "updated_by INTEGER",
                "deleted_by INTEGER",
                "amount INTEGER NOT NULL",
                "currency_id INTEGER NOT NULL",
                "category_id INTEGER"
        );
        createTable(db,
                "operations",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "sync_id INTEGER",
                "create_time INTEGER NOT NULL",
                "update_time INTEGER",
                "delete_time INTEGER",
                "created_by INTEGER",
                "updated_by INTEGER",
                "deleted_by INTEGER",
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
        // partners requires only create_time and login, and it has no created_by, updated_by or
        // deleted_by columns, unlike the five rebuilt tables.
        createTable(db,
                "partners",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "sync_id INTEGER",
                "create_time INTEGER NOT NULL",
                "update_time INTEGER",
                "delete_time INTEGER",
                "user_id INTEGER",
                "login TEXT NOT NULL",
                "name TEXT",
                "status INTEGER"
        );
        // sync_state needs status, status_update_time, admin, sync_time, user_sync_time and
        // backup_restored on every insert; user_id, data_block_id, owner and paid_till may be
        // NULL.
        createTable(db,
                "sync_state",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "user_id INTEGER",
                "status INTEGER NOT NULL",
                "status_update_time INTEGER NOT NULL",
                "data_block_id TEXT",
                "owner TEXT",
                "admin INTEGER NOT NULL",
                "sync_time INTEGER NOT NULL",
                "user_sync_time INTEGER NOT NULL",
                "backup_restored INTEGER NOT NULL",
                "paid_till INTEGER"
        );
    }

    private void copyData(SQLiteDatabase db) {
        // Rows keep their _id and original timestamps. The four new columns, sync_id, created_by,
        // updated_by and deleted_by, are set to NULL because none of them is read from the old
        // table.
        db.execSQL("INSERT INTO currencies(_id, sync_id, create_time, update_time, delete_time, created_by, updated_by, deleted_by, position, title) " +
                "SELECT _id, null, create_time, update_time, delete_time, null, null, null, position, title FROM currencies_old;"
        );
        db.execSQL("INSERT INTO accounts (_id, sync_id, create_time, update_time, delete_time, created_by, updated_by, deleted_by, position, title, amount, type, currency_id) " +
                "SELECT _id, null, create_time, update_time, delete_time, null, null, null, position, title, amount, type, currency_id FROM accounts_old;"
        );
        db.execSQL("INSERT INTO categories(_id, sync_id, create_time, update_time, delete_time, created_by, updated_by, deleted_by, position, title, operation_type, type, parent_id) " +
                "SELECT _id, null, create_time, update_time, delete_time, null, null, null, position, title, operation_type, type, parent_id FROM categories_old;"
        );
        db.execSQL("INSERT INTO budgets(_id, sync_id, create_time, update_time, delete_time, created_by, updated_by, deleted_by, amount, currency_id, category_id) " +
                "SELECT _id, null, create_time, update_time, delete_time, null, null, null, amount, currency_id, category_id FROM budgets_old;"
        );
        // operations keeps its to_account_id, to_currency_id and to_amount values from
        // operations_old, so every column other than the four new ones is copied unchanged.
        db.execSQL("INSERT INTO operations(_id, sync_id, create_time, update_time, delete_time, created_by, updated_by, deleted_by, type, date, amount, comment, category_id, account_id, currency_id, to_account_id, to_currency_id, to_amount) " +
                "SELECT _id, null, create_time, update_time, delete_time, null, null, null, type, date, amount, comment, category_id, account_id, currency_id, to_account_id, to_currency_id, to_amount FROM operations_old;"
        );
    }

    @Override
    public void applySchema(SQLiteDatabase db) {
        // The new tables reuse the original names, so the old tables are renamed out of the way
        // before createTables runs.
        renameTable(db, "currencies", "currencies_old");
        renameTable(db, "accounts", "accounts_old");
        renameTable(db, "categories", "categories_old");
        renameTable(db, "budgets", "budgets_old");
        renameTable(db, "operations", "operations_old");
        // createTables also makes partners and sync_state, which copyData does not touch, so both
        // start empty.
        createTables(db);
        copyData(db);
        // Drops run last; dropping earlier would leave copyData nothing to read.
        dropTable(db, "currencies_old");
        dropTable(db, "accounts_old");
        dropTable(db, "categories_old");
        dropTable(db, "budgets_old");
        dropTable(db, "operations_old");
    }

}
