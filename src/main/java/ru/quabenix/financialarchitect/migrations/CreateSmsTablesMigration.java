/*
 * Creates three tables through createTable. sms_operations stores each message's address, text,
 * data, date, status and new flag, plus an optional operation link; sms_accounts and
 * sms_categories each pair a name with an id.
 */
package ru.quabenix.financialarchitect.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class CreateSmsTablesMigration extends Migration {

    CreateSmsTablesMigration(final Context context) {
        super(context);
    }

    @Override
    public void applySchema(SQLiteDatabase db) {
        // operation_type and operation_id are the only nullable columns here, so a row can be
        // stored with no operation attached.
        createTable(db,
                "sms_operations",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "operation_type INTEGER NULL",
                "operation_id INTEGER NULL",
                "date INTEGER NOT NULL",
                "status INTEGER NOT NULL",
                "is_new INTEGER NOT NULL",
                "data TEXT NOT NULL",
                "address  TEXT NOT NULL",
                "text  TEXT NOT NULL"
        );
        createTable(db,
                "sms_accounts",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "name TEXT NOT NULL",
                "id INTEGER NOT NULL"
        );
        createTable(db,
                "sms_categories",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "name TEXT NOT NULL",
                "id INTEGER NOT NULL"
        );
    }
}
