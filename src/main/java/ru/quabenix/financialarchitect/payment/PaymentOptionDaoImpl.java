/*
 * Stores payment options in the payment_options table with the columns code, locale and title,
 * using Room. Inserts and deleteAll each run in their own transaction on the caller's thread. The
 * two reads return Observables that run their query again whenever the table changes. replaceAll
 * wraps the parent's delete-then-insert in one outer transaction, so both steps commit or roll
 * back together. The constructor creates the database handle, the insert adapter and the delete
 * statement once, and every call shares them.
 */
package ru.quabenix.financialarchitect.payment;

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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quabenix.financialarchitect.payment.option.PaymentOption;

public final class PaymentOptionDaoImpl extends PaymentOptionsDao {
  private final RoomDatabase __db;

  /**
   * Binds one PaymentOption for each execution and is reused for every row of an insert call.
   */
  private final EntityInsertionAdapter<PaymentOption> __insertionAdapterOfPaymentOption;

  /**
   * acquire returns the cached DELETE statement, or a new one if another caller holds it, so each
   * acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PaymentOptionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPaymentOption = new EntityInsertionAdapter<PaymentOption>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row that breaks a table constraint makes the statement throw. Because
        // insert then never marks its transaction successful, the whole batch rolls back.
        return "INSERT OR ABORT INTO `payment_options` (`code`,`locale`,`title`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaymentOption value) {
        // Each nullable column binds NULL explicitly. Indexes 1 to 3 follow the column order code,
        // locale, title in the query.
        if (value.getCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCode());
        }
        if (value.getLocale() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocale());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM payment_options";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  void insert(Collection<PaymentOption> options) {
    // The batch runs inside a transaction, so either all rows commit or none do.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPaymentOption.insert(options);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends, so it goes back to the pool even if the delete throws.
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
  public Observable<List<PaymentOption>> getAll() {
    final String _sql = "SELECT * FROM payment_options";
    // The query takes no arguments. The statement is released only in finalize, so it stays valid
    // for every re-run of the Observable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query runs without a transaction. The table name tells Room which changes
    // should re-run the Callable and emit a new list.
    return RxRoom.createObservable(__db, false, new String[]{"payment_options"}, new Callable<List<PaymentOption>>() {
      @Override
      public List<PaymentOption> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, so the column order of SELECT * does
          // not matter. A missing column throws.
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final List<PaymentOption> _result = new ArrayList<PaymentOption>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PaymentOption _item;
            _item = new PaymentOption();
            final String _tmpCurrency;
            // A NULL column gives the setter null, which replaces the field's initial value.
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCurrency = null;
            } else {
              _tmpCurrency = _cursor.getString(_cursorIndexOfCode);
            }
            _item.setCode(_tmpCurrency);
            final String _tmpLocale;
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _tmpLocale = null;
            } else {
              _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            }
            _item.setLocale(_tmpLocale);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run even if mapping throws. The statement itself stays
          // alive for later runs.
          _cursor.close();
        }
      }

      // The pooled statement is released only when this Callable is garbage-collected, after the
      // Observable is no longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<PaymentOption>> getByLocale(String locale) {
    final String _sql = "SELECT * FROM payment_options WHERE locale = ?";
    // The locale is bound once, before the Observable is built, so every re-run uses the same
    // value. A null locale binds NULL, and in SQL "locale = NULL" matches no row, so the result is
    // an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (locale == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locale);
    }
    return RxRoom.createObservable(__db, false, new String[]{"payment_options"}, new Callable<List<PaymentOption>>() {
      @Override
      public List<PaymentOption> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final List<PaymentOption> _result = new ArrayList<PaymentOption>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PaymentOption _item;
            _item = new PaymentOption();
            final String _tmpCurrency;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCurrency = null;
            } else {
              _tmpCurrency = _cursor.getString(_cursorIndexOfCode);
            }
            _item.setCode(_tmpCurrency);
            final String _tmpLocale;
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _tmpLocale = null;
            } else {
              _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            }
            _item.setLocale(_tmpLocale);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            _result.add(_item);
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
  public void replaceAll(Collection<PaymentOption> options) {
    // The parent's deleteAll and insert open transactions that nest inside this one. If the insert
    // fails, the deleted rows are restored as well.
    __db.beginTransaction();
    try {
      super.replaceAll(options);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
