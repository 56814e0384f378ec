/*
 * A Room implementation of the rule DAO over table account_recognition_rule, with columns id, key
 * and account_id. Writes go through adapters built once in the constructor, and each runs inside a
 * transaction when its Completable is subscribed. Reads acquire and bind a RoomSQLiteQuery when
 * the method is called, copy cursor rows into new rule objects, and release the query only from
 * the callable's finalize. getAll runs the query again whenever Room reports the table changed.
 * findById reports a missing row as an error, and findByKey reports it as empty.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Observable;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class AccountRecognitionRuleDaoImpl extends AccountRecognitionRuleDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<AccountRecognitionRule> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<AccountRecognitionRule> deletionAdapter;

  public AccountRecognitionRuleDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<AccountRecognitionRule>(database) {
      @Override
      public String createQuery() {
        // Under OR REPLACE, a row that breaks a uniqueness constraint replaces the existing row,
        // so a rule loaded with its id can be written back as an update.
        return "INSERT OR REPLACE INTO `account_recognition_rule` (`id`,`key`,`account_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          AccountRecognitionRule value) {
        // Placeholders start at 1 and follow the column order of the query; a null id or key is
        // bound as SQL NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        stmt.bindLong(3, value.getAccountId());
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AccountRecognitionRule>(database) {
      @Override
      public String createQuery() {
        // Matches only by id; a rule with a null id binds NULL, and `id` = NULL matches no row, so
        // nothing is deleted.
        return "DELETE FROM `account_recognition_rule` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          AccountRecognitionRule value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
  }

  @Override
  public Completable insert(final AccountRecognitionRule rule) {
    // fromCallable defers the write until subscription; the null Void result is ignored by
    // Completable.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          insertionAdapter.insert(rule);
          database.setTransactionSuccessful();
          return null;
        } finally {
          // Commits only if setTransactionSuccessful was reached; an exception from the adapter
          // rolls the transaction back and the Completable errors.
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable delete(final AccountRecognitionRule rule) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        database.beginTransaction();
        try {
          // handle binds the id and runs the delete; the affected-row count it returns is
          // discarded.
          deletionAdapter.handle(rule);
          database.setTransactionSuccessful();
          return null;
        } finally {
          database.endTransaction();
        }
      }
    });
  }

  @Override
  public Observable<List<AccountRecognitionRule>> getAll() {
    final String _sql = "SELECT * FROM account_recognition_rule";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Passing the table name lets RxRoom run the callable again and emit a fresh list each time
    // Room invalidates that table; every run reuses the same statement.
    return RxRoom.createObservable(database, false, new String[]{"account_recognition_rule"}, new Callable<List<AccountRecognitionRule>>() {
      @Override
      public List<AccountRecognitionRule> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run; a missing column throws
          // IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          // An empty table gives an empty list, never null.
          final List<AccountRecognitionRule> _result = new ArrayList<AccountRecognitionRule>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AccountRecognitionRule _item;
            _item = new AccountRecognitionRule();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpKey;
            if (_cursor.isNull(_cursorIndexOfKey)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getString(_cursorIndexOfKey);
            }
            _item.setKey(_tmpKey);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            _item.setAccountId(_tmpAccountId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Release is tied to garbage collection of this callable because the observable may run
        // the statement any number of times.
        _statement.release();
      }
    });
  }

  @Override
  public Single<AccountRecognitionRule> findById(final long id) {
    final String _sql = "SELECT * FROM account_recognition_rule WHERE id = ?";
    // One placeholder, bound here to id, so every subscription queries the same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<AccountRecognitionRule>() {
      @Override
      public AccountRecognitionRule call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final AccountRecognitionRule _result;
          if (_cursor.moveToFirst()) {
            _result = new AccountRecognitionRule();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpKey;
            if (_cursor.isNull(_cursorIndexOfKey)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getString(_cursorIndexOfKey);
            }
            _result.setKey(_tmpKey);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            _result.setAccountId(_tmpAccountId);
          } else {
            _result = null;
          }
          if(_result == null) {
            // A missing row reaches subscribers as onError with EmptyResultSetException, so
            // getRuleById in the repository errors for unknown ids.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<AccountRecognitionRule> findByKey(final String key) {
    // When several rows share a key, LIMIT 1 without ORDER BY returns just one of them, with no
    // order guaranteed.
    final String _sql = "SELECT * FROM account_recognition_rule WHERE `key` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, and `key` = NULL is never true in SQL, so the result is empty.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // Maybe.fromCallable turns a null return into an empty completion instead of an error.
    return Maybe.fromCallable(new Callable<AccountRecognitionRule>() {
      @Override
      public AccountRecognitionRule call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final AccountRecognitionRule _result;
          if (_cursor.moveToFirst()) {
            _result = new AccountRecognitionRule();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpKey;
            if (_cursor.isNull(_cursorIndexOfKey)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getString(_cursorIndexOfKey);
            }
            _result.setKey(_tmpKey);
            final long _tmpAccountId;
            _tmpAccountId = _cursor.getLong(_cursorIndexOfAccountId);
            _result.setAccountId(_tmpAccountId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The entity's columns are plain long and text values, so no type converters are listed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
