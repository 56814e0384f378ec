/*
 * Room-style SQLite implementation of PartnerDao over the partners table (id, user_id, login,
 * name, state). Writes go through prepared adapters: an insert that aborts on conflict (used by
 * replaceAll), an insert-or-replace (used by save), a delete by id, and one shared DELETE of all
 * rows. Reads map cursor rows to Partner objects and turn the state text back into PartnerState
 * through the converter. getAll is an observable that queries again whenever the table changes;
 * getById is a one-shot Single. The Completable writes do nothing until subscribed.
 */
package ru.quabenix.financialarchitect.partner.storage;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quabenix.financialarchitect.partner.Partner;

public final class PartnerDaoImpl extends PartnerDao {
    private final RoomDatabase __db;

    /**
     * Shared by both insert binders and by both row mappers, so the state is written and read with
     * the same lowercase strings.
     */
    private final PartnerStateConverter converter = new PartnerStateConverter();

    /**
     * OR ABORT: a row whose id already exists makes the statement fail, which is why replaceAll
     * clears the table first.
     */
    private final EntityInsertionAdapter<Partner> __insertionAdapterOfPartner;

    /**
     * OR REPLACE: an existing row with the same id is overwritten, which is how save stores an
     * edited partner.
     */
    private final EntityInsertionAdapter<Partner> __replaceAdapterOfPartner;

    private final EntityDeletionOrUpdateAdapter<Partner> __deletionAdapterOfPartner;

    private final SharedSQLiteStatement __preparedStmtOfClearAll;

    public PartnerDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPartner = new EntityInsertionAdapter<Partner>(__db) {
            @Override
            public String createQuery() {
                // The five placeholders are bound by bind below, in this column order.
                return "INSERT OR ABORT INTO `partners` (`id`,`user_id`,`login`,`name`,`state`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Partner value) {
                // Each nullable wrapper is checked first, because bindLong on a null Long would
                // throw when unboxing; NULL is bound instead.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getUserId());
                }
                if (value.getLogin() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLogin());
                }
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                final String _tmp;
                // The state is turned into its lowercase string; a null result is stored as SQL
                // NULL.
                _tmp = PartnerDaoImpl.this.converter.stateToString(value.getState());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
            }
        };
        this.__replaceAdapterOfPartner = new EntityInsertionAdapter<Partner>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `partners` (`id`,`user_id`,`login`,`name`,`state`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Partner value) {
                // Binding matches the insertion adapter; only the conflict clause in the query
                // differs.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getUserId());
                }
                if (value.getLogin() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLogin());
                }
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                final String _tmp;
                _tmp = PartnerDaoImpl.this.converter.stateToString(value.getState());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
            }
        };
        this.__deletionAdapterOfPartner = new EntityDeletionOrUpdateAdapter<Partner>(__db) {
            @Override
            public String createQuery() {
                // Only the id is bound, so the other fields of the given partner play no part in
                // the delete.
                return "DELETE FROM `partners` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Partner value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
            }
        };
        // Compiled once and reused; clearAll borrows it with acquire and returns it with release.
        this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM partners";
                return _query;
            }
        };
    }

    /**
     * Returns no classes because the only converter this DAO uses is created in its own field.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    void insertAll(Collection<Partner> partners) {
        // endTransaction() sits in finally and runs even if insertion throws;
        // setTransactionSuccessful() is reached only after insert returns normally.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Partners are inserted one by one. If one id conflicts, insert throws, the
            // transaction is never marked successful, and every row inserted by this call is
            // rolled back.
            this.__insertionAdapterOfPartner.insert(partners);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public Completable delete(final Partner partner) {
        // fromCallable defers the delete until subscription and runs it on the subscribing thread.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                __db.beginTransaction();
                try {
                    // If no row has the partner's id, nothing is deleted and no error is raised.
                    __deletionAdapterOfPartner.handle(partner);
                    __db.setTransactionSuccessful();
                } finally {
                    __db.endTransaction();
                }
                return null;
            }
        });
    }

    @Override
    void clearAll() {
        // Same guard as in insertAll.
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the bracket and handed back in finally after
        // endTransaction(), so it is returned even when the delete fails.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfClearAll.acquire();
        this.__db.beginTransaction();
        try {
            // The affected-row count is discarded; an empty table simply deletes zero rows.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfClearAll.release(_stmt);
        }
    }

    @Override
    public Observable<List<Partner>> getAll() {
        final String _sql = "SELECT * FROM partners";
        // The 0 is the number of bind arguments; this query has none.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Watches the "partners" table: the callable runs again after each change to it, so
        // replaceAll, save and delete each make subscribers receive a fresh full list.
        return RxRoom.createObservable(this.__db, false, new String[]{"partners"}, new Callable<List<Partner>>() {
            @Override
            public List<Partner> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name, throwing if a column is missing, so
                    // the column order of SELECT * does not matter.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    // Sized from the row count; an empty table yields an empty list, not null.
                    final List<Partner> _result = new ArrayList<Partner>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Partner _item;
                        _item = new Partner();
                        final Long _tmpId;
                        // Checked first so a NULL column becomes a null field instead of a number.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getLong(_cursorIndexOfId);
                        }
                        _item.setId(_tmpId);
                        final Long _tmpUserId;
                        if (_cursor.isNull(_cursorIndexOfUserId)) {
                            _tmpUserId = null;
                        } else {
                            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                        }
                        _item.setUserId(_tmpUserId);
                        final String _tmpLogin;
                        if (_cursor.isNull(_cursorIndexOfLogin)) {
                            _tmpLogin = null;
                        } else {
                            _tmpLogin = _cursor.getString(_cursorIndexOfLogin);
                        }
                        _item.setLogin(_tmpLogin);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _item.setName(_tmpName);
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfState)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfState);
                        }
                        // A NULL or unknown state string becomes a null state through fromValue.
                        _item.setState(converter.stringToState(_tmp));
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
    public Single<Partner> getById(long id) {
        final String _sql = "SELECT * FROM partners WHERE id = ?";
        // One bind slot; the id is bound now, so each getById call holds its own statement.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // The query runs on each subscription rather than when getById is called.
        return RxRoom.createSingle(new Callable<Partner>() {
            @Override
            public Partner call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final Partner _result;
                    // Only the first row, if any, is read.
                    if (_cursor.moveToFirst()) {
                        _result = new Partner();
                        final Long _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getLong(_cursorIndexOfId);
                        }
                        _result.setId(_tmpId);
                        final Long _tmpUserId;
                        if (_cursor.isNull(_cursorIndexOfUserId)) {
                            _tmpUserId = null;
                        } else {
                            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                        }
                        _result.setUserId(_tmpUserId);
                        final String _tmpLogin;
                        if (_cursor.isNull(_cursorIndexOfLogin)) {
                            _tmpLogin = null;
                        } else {
                            _tmpLogin = _cursor.getString(_cursorIndexOfLogin);
                        }
                        _result.setLogin(_tmpLogin);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _result.setName(_tmpName);
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfState)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfState);
                        }
                        _result.setState(converter.stringToState(_tmp));
                    } else {
                        _result = null;
                    }
                    // Turns a missing row into an error of the Single; for example, getById(42)
                    // with no row 42 fails with EmptyResultSetException.
                    if (_result == null) {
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
    public Completable save(final Partner partner) {
        // Deferred until subscription; the replace adapter writes a new row or overwrites the row
        // that has the same id.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                __db.beginTransaction();
                try {
                    __replaceAdapterOfPartner.insert(partner);
                    __db.setTransactionSuccessful();
                } finally {
                    __db.endTransaction();
                }
                return null;
            }
        });
    }

    /**
     * Brackets clearAll and insertAll in one transaction: setTransactionSuccessful runs only if
     * both steps succeed, and endTransaction always runs.
     */
    @Override
    public void replaceAll(Collection<Partner> partners) {
        // clearAll and insertAll open nested transactions inside this one. If the insert fails,
        // the clear is rolled back as well, and the previous cache stays in place.
        this.__db.beginTransaction();
        try {
            super.replaceAll(partners);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
