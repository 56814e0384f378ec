/*
 * Copies SMS notification data from the legacy database into the new schema and saves a sender
 * whitelist in preferences. runMigration runs four table copies in a fixed order, then saves the
 * whitelist. Each copy reads rows through the legacy helper's readable database and inserts them
 * with a compiled statement on the new database. The digest and processed-message copies take only
 * rows dated at or after the cutoff from getCutoffTime. All inserts run inside the transaction
 * that SqliteMigration.migrate opens, so an exception from any copy stops the migration and the
 * new-database writes are not committed.
 */
package ru.quabenix.financialarchitect.newcore.db.migration.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.quabenix.financialarchitect.util2.Digests;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.Operation;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationBuilder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.OperationDataHolder;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.ParseResult;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.OperationTypeAdapter;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

public class SmsDataMigration extends SqliteMigration {

	public SmsDataMigration(Context context) {
		super(context);
	}

	/**
	 * Start of the month DateRange's previous range, as a long compared against
	 * sms_operations.date; older rows are not migrated.
	 */
	private long getCutoffTime() {
		return new DateRange(DateRange.RangeUnit.MONTH).previous().getStart().getTime();
	}

	/**
	 * Collects the distinct addresses of operations with status 1 and saves them as the SMS sender
	 * whitelist preference. It reads only the legacy database and writes preferences, so it is not
	 * covered by the new database's transaction.
	 */
	private void fillSmsSenderWhiteList(SQLiteOpenHelper dbHelper) {
		Log.d("SMSDataMove-log", "try to fill sms sender white list ... ");

		try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
			"SELECT DISTINCT address FROM sms_operations WHERE status = ?",
			new String[]{"1"})){

			Set<String> whiteSet = new HashSet<>();
			while (cursor.moveToNext()) whiteSet.add(cursor.getString(0));

			// With no matching addresses the stored preference is left as it was rather than
			// replaced by an empty set.
			if (whiteSet.isEmpty()) return;

			PreferenceStore prefs = PreferenceStore.getInstance(getContext());
			prefs.putStringSet2("messages__sms_white_list_key", whiteSet);
			prefs.commit();
		}
	}

	/**
	 * Turns each legacy sms_accounts row into a rule that maps the account name to the same
	 * account id. INSERT OR ABORT makes a constraint conflict throw, which aborts the whole
	 * migration transaction.
	 */
	private void moveAccountRecognitionRules(SupportSQLiteDatabase db, SQLiteOpenHelper dbHelper) {
		Log.d("SMSDataMove-log", "try to move account recognition rules data ... ");

		try(SupportSQLiteStatement insertStatement = db.compileStatement(
			"INSERT OR ABORT INTO `account_recognition_rule` (`key`,`account_id`) VALUES (?,?)");
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
			"SELECT name, id FROM sms_accounts", null)){

			while (cursor.moveToNext()) {
				insertStatement.bindString(1, cursor.getString(0));
				insertStatement.bindLong(2, cursor.getLong(1));
				insertStatement.executeInsert();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same copy as the account rules, mapping each sms_categories name to its category id.
	 */
	private void moveCategoryRecognitionRules(SupportSQLiteDatabase db, SQLiteOpenHelper dbHelper) {
		Log.d("SMSDataMove-log", "try to move category recognition rules data ... ");

		try(SupportSQLiteStatement insertStatement = db.compileStatement(
			"INSERT OR ABORT INTO `category_recognition_rule` (`key`,`category_id`) VALUES (?,?)");
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
			"SELECT name, id FROM sms_categories", null)){

			while (cursor.moveToNext()) {
				insertStatement.bindString(1, cursor.getString(0));
				insertStatement.bindLong(2, cursor.getLong(1));
				insertStatement.executeInsert();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stores a Digests.sha256 digest for each recent legacy message. The input is the date, a
	 * colon and the text: date 1700000000000 with text "Paid 100" hashes "1700000000000:Paid 100".
	 */
	private void moveHandledMessageDigests(SupportSQLiteDatabase db, SQLiteOpenHelper dbHelper) {
		Log.d("SMSDataMove-log", "try to move handled message digests data ... ");

		try(SupportSQLiteStatement insertStatement = db.compileStatement(
			"INSERT OR ABORT INTO `handled_message_digest` (`digest`,`created_at`) VALUES (?,?)");
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
			"SELECT date, text FROM sms_operations WHERE date >= ?",
			new String[]{Long.toString(getCutoffTime())})){

			while (cursor.moveToNext()) {
				long date = cursor.getLong(0);

				String digest = "";
				// A hashing failure is only printed, and the row is still inserted with the
				// initial digest value.
				try {
					digest = Digests.sha256(date + ":" + cursor.getString(1));
				} catch (Exception e) {
					e.printStackTrace();
				}

				insertStatement.bindString(1, digest);
				// created_at keeps the original message date, not the migration time.
				insertStatement.bindLong(2, date);
				insertStatement.executeInsert();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Rebuilds recent operations with status 0 as processed_message rows. Each row's data JSON is
	 * parsed into an OperationBuilder and built. With no ParseResult, one row is written with a
	 * null data container. Otherwise one row is written per data set, holding that set as JSON, so
	 * three data sets give three rows that share sender, text and date, and an empty list gives
	 * none.
	 */
	private void moveProcessedMessages(SupportSQLiteDatabase db, SQLiteOpenHelper dbHelper) {
		Log.d("SMSDataMove-log", "try to move processed messages data ... ");

		// OperationTypeAdapter is registered so Operation values inside the builder and the data
		// sets are converted by it.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Operation.class, new OperationTypeAdapter());
		Gson gson = gsonBuilder.create();

		// INSERT OR REPLACE lets a conflicting row be replaced instead of aborting the migration.
		try(SupportSQLiteStatement insertStatement = db.compileStatement(
			"INSERT OR REPLACE INTO `processed_message` (`is_viewed`,`operation_data_container`,`message_type`,`message_app_id`,`message_sender`,`message_text`,`message_date`) VALUES (?,?,?,?,?,?,?)");
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
			"SELECT is_new, data, address, text, date FROM sms_operations WHERE status = ? AND date >= ?",
			new String[]{"0", Long.toString(getCutoffTime())})){

			while (cursor.moveToNext()) {
				@SuppressWarnings("ConstantConditions")
				OperationBuilder operationBuilder =
					gson.fromJson(cursor.getString(1), OperationBuilder.class);
				// Rows whose data deserializes to null are skipped and produce no message.
				if (operationBuilder == null) continue;

				ParseResult result = operationBuilder.build();
				if (result == null) {
					// is_new is copied unchanged into is_viewed; migrated rows always get
					// message_type SMS and a null message_app_id.
					insertStatement.bindLong(1, cursor.getLong(0));
					insertStatement.bindNull(2);
					insertStatement.bindString(3, "SMS");
					insertStatement.bindNull(4);
					insertStatement.bindString(5, cursor.getString(2));
					insertStatement.bindString(6, cursor.getString(3));
					insertStatement.bindLong(7, cursor.getLong(4));
					insertStatement.executeInsert();
				} else {
					List<OperationDataHolder> dataSets = result.getDataSets();
					for (OperationDataHolder dataSet : dataSets) {
						insertStatement.bindLong(1, cursor.getLong(0));
						insertStatement.bindString(2, gson.toJson(dataSet));
						insertStatement.bindString(3, "SMS");
						insertStatement.bindNull(4);
						insertStatement.bindString(5, cursor.getString(2));
						insertStatement.bindString(6, cursor.getString(3));
						insertStatement.bindLong(7, cursor.getLong(4));
						insertStatement.executeInsert();
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The whitelist runs last, so an exception from any table copy skips the preference write.
	 */
	@Override
	protected void runMigration(SupportSQLiteDatabase db, SQLiteOpenHelper dbHelper) {
		Log.d("SMSDataMove-log", "try to move sms data ... ");

		moveAccountRecognitionRules(db, dbHelper);
		moveCategoryRecognitionRules(db, dbHelper);
		moveHandledMessageDigests(db, dbHelper);
		moveProcessedMessages(db, dbHelper);

		fillSmsSenderWhiteList(dbHelper);
	}
}
