/*
 * Creates the credits table through the inherited createTable helper, passing the table name
 * followed by one column definition per argument.
 */
package ru.quabenix.financialarchitect.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class CreateCreditsMigration extends Migration {

    CreateCreditsMigration(final Context context) {
        super(context);
    }

    @Override
    public void applySchema(SQLiteDatabase db) {
        // Only _id, the autoincrement key, and create_time are constrained. Every other column,
        // including the sums and dates kept as integers, may be NULL, so a row can be inserted
        // with just a creation time.
        createTable(db,
                "credits",
                "_id INTEGER PRIMARY KEY AUTOINCREMENT",
                "sync_id INTEGER NULL ",
                "create_time INTEGER NOT NULL",
                "update_time INTEGER NULL",
                "delete_time INTEGER NULL",
                "created_by INTEGER",
                "updated_by INTEGER",
                "deleted_by INTEGER",
                "title TEXT",
                "currency_id INTEGER NULL",
                "category_id INTEGER NULL",
                "open_date INTEGER NULL",
                "close_date INTEGER NULL",
                "credit_sum INTEGER NULL",
                "debt_sum INTEGER NULL",
                "credit_cost INTEGER NULL",
                "monthly_payment INTEGER NULL",
                "paid_sum INTEGER NULL",
                "debt_remain INTEGER NULL"
        );
    }

}
