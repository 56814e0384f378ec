/*
 * Stores category rules in the category_recognition_rule table through Room. The constructor
 * builds two statement adapters, an insert-or-replace and a delete by id, and the write methods
 * run them inside a transaction when subscribed. Each read method binds its arguments into a
 * pooled RoomSQLiteQuery at call time and maps cursor rows to CategoryRule objects with the same
 * column-by-column code. It releases the query in the finalize of its callable. The id and key
 * columns may read back as null, while category_id and category_type are read as plain numbers.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data;

import android.database.Cursor;

import androidx.room.util.DBUtil;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class CategoryRuleDao_Impl extends CategoryRuleDao {
  /**
   * The database that every adapter and query runs against; it also owns the transactions opened
   * by insert and delete.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CategoryRule> __insertionAdapterOfCategoryRule;

  private final EntityDeletionOrUpdateAdapter<CategoryRule> __deletionAdapterOfCategoryRule;

  public CategoryRuleDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Statement positions 1 to 4 follow the column order in the SQL below. OR REPLACE makes an
    // insert that conflicts with an existing row on a unique constraint overwrite that row instead
    // of failing.
    this.__insertionAdapterOfCategoryRule = new EntityInsertionAdapter<CategoryRule>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `category_recognition_rule` (`id`,`key`,`category_id`,`category_type`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final CategoryRule value) {
        // A null id is bound as SQL NULL rather than unboxed, because unboxing null would throw.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        if (value.getKey() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getKey());
        }
        // categoryId and categoryType are primitives, so they are always bound as numbers; an
        // unset rule writes 0 for both.
        statement.bindLong(3, value.getCategoryId());
        statement.bindLong(4, value.getCategoryType());
      }
    };
    // Deletes by id only; the other fields of the passed rule are ignored.
    this.__deletionAdapterOfCategoryRule = new EntityDeletionOrUpdateAdapter<CategoryRule>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `category_recognition_rule` WHERE `id` = ?";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final CategoryRule value) {
        // With a null id the WHERE clause compares id with NULL, which is never true in SQL, so no
        // row is deleted.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
      }
    };
  }

  /**
   * No type converters are needed because every column maps to a long, int or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Completable insert(final CategoryRule rule) {
    // Nothing runs until subscription, and each subscription repeats the insert.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCategoryRule.insert(rule);
          // Marking success before endTransaction commits the write. If insert throws, this line
          // is skipped, endTransaction rolls back, and the error reaches the Completable's
          // subscriber.
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable delete(final CategoryRule rule) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfCategoryRule.handle(rule);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<CategoryRule> findById(final long id) {
    // The query is acquired and bound once, here, so every subscription to the returned Single
    // reruns the same bound statement.
    final String _sql = "SELECT * FROM category_recognition_rule WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // RxRoom.createSingle runs the callable on subscription; an exception thrown from it becomes
    // the Single's error.
    return RxRoom.createSingle(new Callable<CategoryRule>() {
      @Override
      public CategoryRule call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, so the mapping does not depend on the column
          // order of SELECT *; a missing column throws.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfCategoryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfCategoryType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "category_type");
          final CategoryRule _result;
          // Only the first row is read, because id is matched against a single value.
          if (_cursor.moveToFirst()) {
            _result = new CategoryRule();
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
            final long _tmpCategoryId;
            _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            _result.setCategoryId(_tmpCategoryId);
            final int _tmpCategoryType;
            _tmpCategoryType = _cursor.getInt(_cursorIndexOfCategoryType);
            _result.setCategoryType(_tmpCategoryType);
          } else {
            _result = null;
          }
          // A Single cannot complete empty, so a missing id surfaces through onError as
          // EmptyResultSetException. For example, findById(42) on a table without row 42 fails
          // this way instead of emitting null.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed on both the success path and the exception path.
          _cursor.close();
        }
      }

      // The pooled query is returned only when this callable is garbage-collected, because the
      // Single may be subscribed again after its first run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<CategoryRule> findByKey(final String key) {
    // LIMIT 1 keeps a single match when several rules share a key; this query does not fix which
    // of them SQLite returns first.
    final String _sql = "SELECT * FROM category_recognition_rule WHERE `key` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, and `key` = NULL matches no row, so the Maybe completes empty.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // Maybe.fromCallable treats a null return as completion without a value, which turns the
    // no-row case below into an empty Maybe.
    return Maybe.fromCallable(new Callable<CategoryRule>() {
      @Override
      public CategoryRule call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfCategoryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfCategoryType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "category_type");
          final CategoryRule _result;
          if (_cursor.moveToFirst()) {
            _result = new CategoryRule();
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
            final long _tmpCategoryId;
            _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            _result.setCategoryId(_tmpCategoryId);
            final int _tmpCategoryType;
            _tmpCategoryType = _cursor.getInt(_cursorIndexOfCategoryType);
            _result.setCategoryType(_tmpCategoryType);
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

  @Override
  public Observable<List<CategoryRule>> getAll() {
    final String _sql = "SELECT * FROM category_recognition_rule";
    // No arguments are bound, so the statement is acquired with zero slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Observable reruns the query and emits a fresh list each time Room reports a change to
    // the named table; the callable runs once per emission.
    return RxRoom.createObservable(__db, false, new String[] {"category_recognition_rule"}, new Callable<List<CategoryRule>>() {
      @Override
      public List<CategoryRule> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfCategoryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfCategoryType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "category_type");
          // The list is presized to the row count; an empty table yields an empty list, not an
          // error.
          final List<CategoryRule> _result = new ArrayList<CategoryRule>(_cursor.getCount());
          // moveToNext starts before the first row and visits each row once, in cursor order.
          while (_cursor.moveToNext()) {
            final CategoryRule _item;
            _item = new CategoryRule();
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
            final long _tmpCategoryId;
            _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategoryId);
            final int _tmpCategoryType;
            _tmpCategoryType = _cursor.getInt(_cursorIndexOfCategoryType);
            _item.setCategoryType(_tmpCategoryType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released only when the callable is collected, because the Observable reuses it for every
      // re-query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
