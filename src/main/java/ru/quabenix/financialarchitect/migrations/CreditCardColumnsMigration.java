/*
 * Adds three nullable INTEGER columns to the accounts table: a credit card limit and two category
 * references. Rows that already exist get NULL in each new column, because no default is given.
 */
package ru.quabenix.financialarchitect.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class CreditCardColumnsMigration extends Migration {

    CreditCardColumnsMigration(Context context) {
        super(context);
    }

    @Override
    public void applySchema(SQLiteDatabase db) {
        // Add credit card specific columns to accounts table
        db.execSQL("ALTER TABLE accounts ADD COLUMN credit_card_limit INTEGER;");
        db.execSQL("ALTER TABLE accounts ADD COLUMN credit_card_category_id INTEGER;");
        db.execSQL("ALTER TABLE accounts ADD COLUMN credit_card_commission_category_id INTEGER;");
    }
}
