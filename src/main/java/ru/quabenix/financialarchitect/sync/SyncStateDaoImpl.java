/*
 * Keeps the sync state in the sync_state table through Room. Insert binds six columns from a
 * SyncState, and deleteAll clears the table with one reused statement. Observe rereads the first
 * row each time the table changes. Replace puts the delete and the insert in one outer
 * transaction, so an insert failure also rolls back the delete.
 */
package ru.quabenix.financialarchitect.sync;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quabenix.financialarchitect.sync.model.SyncState;
import ru.quabenix.financialarchitect.newcore.db.DateConverter;

public final class SyncStateDaoImpl extends SyncStateDao {
  private final RoomDatabase __db;

  /**
   * Holds the insert SQL and the binding of one SyncState into it.
   */
  private final EntityInsertionAdapter<SyncState> __insertionAdapterOfSyncState;

  /**
   * This single DELETE statement is shared across calls, so each use must acquire it and then
   * release it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Turns syncTime into the Long stored in sync_time and back. A null on either side becomes NULL.
   */
  private final DateConverter __dateConverter = new DateConverter();

  public SyncStateDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncState = new EntityInsertionAdapter<SyncState>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint conflict fails the statement and does not overwrite the
        // existing row.
        return "INSERT OR ABORT INTO `sync_state` (`id`,`data_block_id`,`sync_time`,`upload_needed`,`sync_in_progress`,`long_sync`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final SyncState value) {
        // Placeholders 1 to 6 follow the column order listed in the query above.
        stmt.bindLong(1, value.getId());
        if (value.getDataBlockId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDataBlockId());
        }
        final Long _tmp;
        _tmp = __dateConverter.toTimestamp(value.getSyncTime());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final int _tmp_1;
        // Booleans are stored as 1 or 0. Observe reads any nonzero value back as true.
        _tmp_1 = value.isUploadNeeded() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSyncInProgress() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isLongSync() ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sync_state";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  void insert(final SyncState syncSession) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSyncState.insert(syncSession);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally, so it goes back to
    // the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Observable<SyncState> observe() {
    // Because replace deletes every row before it inserts, the first row is the current state.
    final String _sql = "SELECT * FROM sync_state LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom reruns the callable each time the sync_state table is invalidated. The false means
    // the query does not open its own transaction.
    return RxRoom.createObservable(__db, false, new String[]{"sync_state"}, new Callable<SyncState>() {
      @Override
      public SyncState call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDataBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_block_id");
          final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_time");
          final int _cursorIndexOfUploadNeeded = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_needed");
          final int _cursorIndexOfSyncInProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_in_progress");
          final int _cursorIndexOfLongSync = CursorUtil.getColumnIndexOrThrow(_cursor, "long_sync");
          final SyncState _result;
          // If the table is empty, the cursor has no first row and the callable returns null.
          if (_cursor.moveToFirst()) {
            _result = new SyncState();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpDataBlockId;
            if (_cursor.isNull(_cursorIndexOfDataBlockId)) {
              _tmpDataBlockId = null;
            } else {
              _tmpDataBlockId = _cursor.getString(_cursorIndexOfDataBlockId);
            }
            _result.setDataBlockId(_tmpDataBlockId);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfSyncTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfSyncTime);
            }
            final Date _tmpSyncTime;
            _tmpSyncTime = __dateConverter.toDate(_tmp);
            _result.setSyncTime(_tmpSyncTime);
            final boolean _tmpUploadNeeded;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUploadNeeded);
            _tmpUploadNeeded = _tmp_1 != 0;
            _result.setUploadNeeded(_tmpUploadNeeded);
            final boolean _tmpSyncInProgress;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSyncInProgress);
            _tmpSyncInProgress = _tmp_2 != 0;
            _result.setSyncInProgress(_tmpSyncInProgress);
            final boolean _tmpLongSync;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfLongSync);
            _tmpLongSync = _tmp_3 != 0;
            _result.setLongSync(_tmpLongSync);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The RoomSQLiteQuery is reused by every rerun, so it is released only when the callable
      // itself is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Delete and insert run inside one transaction.
  @Override
  public void replace(final SyncState syncSession) {
    // The nested transactions in deleteAll and insert join this one. If either throws,
    // setTransactionSuccessful is skipped and both are rolled back.
    __db.beginTransaction();
    try {
      super.replace(syncSession);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
