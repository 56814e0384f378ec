/*
 * Base for migrations that read the legacy SQLite database through AppDatabaseHelper and write
 * into a new SupportSQLiteDatabase. migrate first checks that the legacy file exists and stores
 * the helper in a field. It then calls the subclass's runMigration inside one transaction.
 */
package ru.quabenix.financialarchitect.newcore.db.migration.legacy;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;

import ru.quabenix.financialarchitect.newcore.db.migration.DatabaseMigration;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;

public abstract class SqliteMigration extends DatabaseMigration {

	private final Context context;
	private SQLiteOpenHelper dbHelper;

	public SqliteMigration(Context context) {
		this.context = context;
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * Returns false, leaving dbHelper unset, when no database file named db exists in the app's
	 * database directory.
	 */
	public boolean openHelperIfPresent() {
		String dbPath = context.getDatabasePath("db").toString();
		if (!new File(dbPath).exists()) {
			return false;
		}
		dbHelper = AppDatabaseHelper.getInstance(context);
		return true;
	}

	// Copies data from the legacy database, if it exists, within a single transaction
	public void migrate(SupportSQLiteDatabase db) {
		if (openHelperIfPresent()) {
			try {
				db.beginTransaction();

				runMigration(db, dbHelper);

				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				db.endTransaction();
				throw e;
			}
		}
	}

	protected abstract void runMigration(SupportSQLiteDatabase db, SQLiteOpenHelper dbHelper);
}
