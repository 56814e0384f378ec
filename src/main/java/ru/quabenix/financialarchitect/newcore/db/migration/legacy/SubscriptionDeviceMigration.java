/*
 * Converts the legacy sync_state table into one subscription row and one device sync-state row in
 * the new database. moveSyncState folds every legacy row into a single Subscription and a single
 * SyncState, each starting as a copy of EMPTY or DEFAULT. It then hands them to saveSubscription
 * and saveDeviceState. Both writers insert with CONFLICT_REPLACE, so an existing row with the same
 * key is overwritten.
 */
package ru.quabenix.financialarchitect.newcore.db.migration.legacy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Date;

import ru.quabenix.financialarchitect.sync.model.SyncState;
import ru.quabenix.financialarchitect.subscription.model.Subscription;
import ru.quabenix.financialarchitect.subscription.model.Role;
import ru.quabenix.financialarchitect.subscription.model.SubscriptionState;

public class SubscriptionDeviceMigration extends SqliteMigration {

	public SubscriptionDeviceMigration(Context context) {
		super(context);
	}

	/**
	 * Maps legacy status codes 0 to 3 to subscription states. Any other code gives null, and the
	 * caller then keeps the current state.
	 */
	private SubscriptionState mapStatus(int status) {
		switch (status) {
			case 0: return SubscriptionState.Disabled;
			case 1: return SubscriptionState.Enabled;
			case 2: return SubscriptionState.Paused;
			case 3: return SubscriptionState.Pending;
		}
		return null;
	}

	private void moveSyncState(SupportSQLiteDatabase db, SQLiteOpenHelper dbHelper) {
		Log.d("SubsAndDevMove-log", "try to move sync state ... ");

		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
			"SELECT status, owner, admin, paid_till, data_block_id, sync_time, backup_restored FROM sync_state",
			null);

		// Both objects are saved even when the legacy table is empty, so empty legacy data still
		// produces default rows.
		Subscription subscription = new Subscription(Subscription.EMPTY);
		SyncState deviceState = new SyncState(SyncState.DEFAULT);

		// With several legacy rows, later rows overwrite earlier values. A null paid_till or
		// sync_time is the exception: it keeps what an earlier row set.
		while (cursor.moveToNext()) {
			Log.d("SubsAndDevMove-log", "sync state found, converting ... ");

			SubscriptionState status = mapStatus(cursor.getInt(cursor.getColumnIndex("status")));
			if (status != null) subscription.setState(status);

			// Any non-zero admin flag gives Admin; 0 gives Partner.
			subscription.setRole(cursor.getInt(cursor.getColumnIndex("admin")) != 0
				? Role.Admin
				: Role.Partner);

			subscription.setOwnerLogin(cursor.getString(cursor.getColumnIndex("owner")));

			int columnIndex = cursor.getColumnIndex("paid_till");
			if (!cursor.isNull(columnIndex)) {
				subscription.setPaidTill(new Date(cursor.getLong(columnIndex)));
			}

			deviceState.setDataBlockId(cursor.getString(cursor.getColumnIndex("data_block_id")));

			columnIndex = cursor.getColumnIndex("sync_time");
			if (!cursor.isNull(columnIndex)) {
				deviceState.setSyncTime(new Date(cursor.getLong(columnIndex)));
			}
		}

		cursor.close();

		saveSubscription(db, subscription);
		saveDeviceState(db, deviceState);
	}

	private void saveDeviceState(SupportSQLiteDatabase db, SyncState deviceState) {
		ContentValues cv = new ContentValues();
		cv.put("id", deviceState.getId());

		// Null fields are written as explicit SQL NULLs so the replaced row does not keep column
		// defaults.
		if (deviceState.getDataBlockId() == null) {
			cv.putNull("data_block_id");
		} else {
			cv.put("data_block_id", deviceState.getDataBlockId());
		}

		if (deviceState.getSyncTime() == null) {
			cv.putNull("sync_time");
		} else {
			cv.put("sync_time", deviceState.getSyncTime().getTime());
		}

		// Booleans are stored as 1 or 0.
		cv.put("upload_needed", deviceState.isUploadNeeded() ? 1 : 0);
		cv.put("sync_in_progress", deviceState.isSyncInProgress() ? 1 : 0);
		cv.put("long_sync", deviceState.isLongSync() ? 1 : 0);

		db.insert("sync_state", SQLiteDatabase.CONFLICT_REPLACE, cv);
		Log.d("SubsAndDevMove-log", "device state saved");
	}

	private void saveSubscription(SupportSQLiteDatabase db, Subscription subscription) {
		ContentValues cv = new ContentValues();
		cv.put("uid", subscription.getUid());
		// State and role are stored as their getName() strings.
		cv.put("state", subscription.getState().getName());
		cv.put("role", subscription.getRole().getName());

		if (subscription.getOwnerLogin() == null) {
			cv.putNull("owner_login");
		} else {
			cv.put("owner_login", subscription.getOwnerLogin());
		}

		if (subscription.getPaidTill() == null) {
			cv.putNull("paid_till");
		} else {
			cv.put("paid_till", subscription.getPaidTill().getTime());
		}

		db.insert("subscription", SQLiteDatabase.CONFLICT_REPLACE, cv);
		Log.d("SubsAndDevMove-log", "subscription saved");
	}

	@Override
	protected void runMigration(SupportSQLiteDatabase db, SQLiteOpenHelper dbHelper) {
		moveSyncState(db, dbHelper);
	}
}
