/*
 * Base class for database migrations. Each subclass receives a Context and may override
 * applySchema, for DDL on a SQLiteDatabase, and seedData, for records saved through a
 * SQLiteOpenHelper. Both hooks do nothing by default, so a subclass overrides only the steps it
 * needs. The table helpers build SQL text from names and column definitions and run it with
 * execSQL.
 */
package ru.quabenix.financialarchitect.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

import ru.quabenix.financialarchitect.category.Category;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

public abstract class Migration {

    /**
     * Subclasses use this to build domain objects and read resource arrays while seeding.
     */
    final Context context;

    Migration(Context context) {
        this.context = context;
    }

    public void applySchema(SQLiteDatabase db) {
    }

    /**
     * Declares every checked exception the seeding code can raise, because a Java override may not
     * throw checked exceptions its base method does not declare.
     */
    public void seedData(SQLiteOpenHelper databaseHelper)
            throws IOException, Category.CreditCardInUseException, Category.RecordInUseException,
            Category.CategoryInUseException, Category.SubcategoryExistsException,
            Currency.InUseException, ExpenseEvents.ExpenseEvent, IncomeEvents.IncomeEvent,
            ChannelMessages.ChannelException, CreditOperations.CategoryInUseException,
            TransferProcessor.BlockedTransferException, PositionUpdater.LedgerBlockedException,
            AccrualUpdater.AccrualBlockedException {
    }

    /**
     * Joins the definitions with ", " inside parentheses. For example, ("t", "a INT", "b TEXT")
     * gives CREATE TABLE t( a INT, b TEXT);. Names and definitions go into the SQL as written.
     */
    void createTable(SQLiteDatabase db, String tableName, String... columns) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(tableName).append("( ");

        for (int i = 0; i < columns.length; i++) {
            sb.append(columns[i]);

            if (i != columns.length - 1) {
                sb.append(", ");
            }
        }

        sb.append(");");

        db.execSQL(sb.toString());
    }

    /**
     * There is no IF EXISTS, so execSQL throws SQLException when the table is missing.
     */
    void dropTable(SQLiteDatabase db, String tableName) {
        String sb = "DROP TABLE " + tableName + ";";

        db.execSQL(sb);
    }

    void renameTable(SQLiteDatabase db, String tableFrom, String tableTo) {
        db.execSQL("ALTER TABLE " + tableFrom + " RENAME TO " + tableTo + ";");
    }
}
