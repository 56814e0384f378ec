/*
 * Stores and reads the subscription in the Room table subscription through hand-bound SQL.
 * Subscription fields map to five columns: the state and role enums are stored as their names by
 * the two converters, and paid_till as a long from DateConverter. Writes go through replace(),
 * which wraps the inherited delete-then-insert in one outer transaction so the table ends with
 * only the new row. observe() re-runs its query each time Room reports the table changed. insert()
 * and deleteAll() each open their own transaction, and these nest inside the one from replace().
 */
package ru.quabenix.financialarchitect.subscription.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quabenix.financialarchitect.subscription.model.Subscription;
import ru.quabenix.financialarchitect.newcore.db.DateConverter;

public final class SubscriptionDaoImpl extends SubscriptionDao {
  private final StateConverter __stateConverter = new StateConverter();

  private final RoleConverter __roleConverter = new RoleConverter();

  private final DateConverter __timestampConverter = new DateConverter();

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Subscription> __insertionAdapterOfSubscription;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SubscriptionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSubscription = new EntityInsertionAdapter<Subscription>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT a constraint conflict makes the insert throw, so insert() skips
        // setTransactionSuccessful() and the row is not written.
        return "INSERT OR ABORT INTO `subscription` (`uid`,`state`,`role`,`owner_login`,`paid_till`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Subscription value) {
        if (value.getUid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getUid());
        }
        final String _tmp = __stateConverter.toValue(value.getState());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        final String _tmp_1 = __roleConverter.toValue(value.getRole());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        if (value.getOwnerLogin() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getOwnerLogin());
        }
        // The date is stored as whatever Long DateConverter yields; a null Long becomes a NULL
        // column, not zero.
        final Long _tmp_2 = __timestampConverter.toTimestamp(value.getPaidTill());
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_2);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM subscription";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  void insert(Subscription subscription) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSubscription.insert(subscription);
      __db.setTransactionSuccessful();
    } finally {
      // Sits in finally so it runs whether or not the insert throws; setTransactionSuccessful() is
      // skipped on failure.
      __db.endTransaction();
    }
  }

  @Override
  void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the try and released in finally, after
    // endTransaction(), on every path.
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
  public Observable<Subscription> observe() {
    // The query object is acquired once and reused on every re-run of the callable, so it is
    // released in finalize() when the callable is collected rather than after each call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM subscription LIMIT 1", 0);
    // false runs each query outside a transaction, and the table-name array tells Room which
    // invalidations re-trigger call(); RxRoom runs the callable as a Maybe, so a null result emits
    // nothing.
    return RxRoom.createObservable(__db, false, new String[]{"subscription"}, new Callable<Subscription>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Subscription call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each lookup throws IllegalArgumentException if the table lacks that column instead of
          // returning -1.
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfOwnerLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_login");
          final int _cursorIndexOfPaidTill = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_till");
          final Subscription _result;
          // moveToFirst() is false on an empty table, giving a null result; with LIMIT 1 there is
          // never a second row to read.
          if(_cursor.moveToFirst()) {
            _result = new Subscription();
            final String _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            _result.setUid(_tmpUid);
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            // A stored name matching no enum constant leaves the state null; the role below is
            // handled the same way.
            _result.setState(__stateConverter.fromValue(_tmpState));
            final String _tmpRole;
            if (_cursor.isNull(_cursorIndexOfRole)) {
              _tmpRole = null;
            } else {
              _tmpRole = _cursor.getString(_cursorIndexOfRole);
            }
            _result.setRole(__roleConverter.fromValue(_tmpRole));
            final String _tmpOwnerLogin;
            if (_cursor.isNull(_cursorIndexOfOwnerLogin)) {
              _tmpOwnerLogin = null;
            } else {
              _tmpOwnerLogin = _cursor.getString(_cursorIndexOfOwnerLogin);
            }
            _result.setOwnerLogin(_tmpOwnerLogin);
            final Long _tmpPaidTill;
            if (_cursor.isNull(_cursorIndexOfPaidTill)) {
              _tmpPaidTill = null;
            } else {
              _tmpPaidTill = _cursor.getLong(_cursorIndexOfPaidTill);
            }
            _result.setPaidTill(__timestampConverter.toDate(_tmpPaidTill));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public void replace(Subscription subscription) {
    // Opening the outer transaction first makes the transactions of deleteAll() and insert() part
    // of it, so if the insert throws, the delete is rolled back too and the old row survives.
    __db.beginTransaction();
    try {
      super.replace(subscription);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
