/*
 * Room data access for the handled_message_digest table, which holds a digest and a created_at
 * value per row. insertDigests writes a batch inside one transaction once its Completable is
 * subscribed, while hasDigests runs an EXISTS query at once on the calling thread. Dates pass
 * through DateConverter and are stored as Long values.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import io.reactivex.Completable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quabenix.financialarchitect.newcore.db.DateConverter;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationDigest;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HandledMessageDigestDaoImpl implements HandledMessageDigestDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NotificationDigest> __insertionAdapterOfNotificationDigest;

  private final DateConverter __dateConverter = new DateConverter();

  public HandledMessageDigestDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationDigest = new EntityInsertionAdapter<NotificationDigest>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a unique-key conflict into an overwrite, so a conflicting row is
        // replaced instead of failing the batch.
        return "INSERT OR REPLACE INTO `handled_message_digest` (`digest`,`created_at`) VALUES (?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, NotificationDigest value) {
        if (value.getDigest() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDigest());
        }
        // A null createdAt, or one that DateConverter maps to null, is stored as NULL.
        final Long _tmp;
        _tmp = __dateConverter.toTimestamp(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM handled_message_digest WHERE created_at < ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Completable insertDigests(final List<NotificationDigest> digests) {
    // Nothing runs until the Completable is subscribed, and each subscription repeats the insert.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        // The finally block makes endTransaction() run even when the batch insert throws, so
        // setTransactionSuccessful() is reached
        // only after every digest was inserted.
        try {
          __insertionAdapterOfNotificationDigest.insert(digests);
          // If insert throws, this line is skipped and endTransaction rolls the batch back, so the
          // digests are stored all together or not at all.
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Boolean hasDigests(final List<String> digests) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT EXISTS(SELECT digest FROM handled_message_digest WHERE digest IN (");
    final int _inputSize = digests.size();
    // One placeholder per digest: with three digests the SQL ends in IN (?,?,?) LIMIT 1) and three
    // arguments are bound.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") LIMIT 1)");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : digests) {
      // A null entry binds NULL, which under SQL IN never matches a stored digest.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Room throws here if the call comes from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Boolean _result;
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        if (_tmp == null) {
          _result = null;
        } else {
          // EXISTS yields 0 or 1, so the result is true when at least one digest is stored; null
          // arises only when no row or a NULL column comes back.
          _result = _tmp != 0;
        }
      } else {
        _result = null;
      }
    } finally {
      // Runs even on failure, closing the cursor and returning the query object to Room's pool.
      _cursor.close();
      _stmt.release();
    }
    return _result;
  }
}
