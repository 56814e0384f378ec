/*
 * Stores and reads notification records in the processed_message table through Room, with reads
 * returned as RxJava Observables and writes as Completables. Each StoredNotification becomes eight
 * columns: the id, a 1 or 0 viewed flag, the operation data as JSON text, and five columns for its
 * embedded NotificationMessage, whose received date is kept as a long timestamp. Reads rebuild the
 * same objects with the same column pairing, so a record survives a round trip. The constructor
 * prepares an insert adapter, a delete-by-id adapter and two reusable range statements. The
 * Completable methods borrow those holders and run each write inside its own transaction, and the
 * read observables query again whenever the table changes.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.storage;

import android.database.Cursor;

import androidx.room.util.DBUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ru.quabenix.financialarchitect.newcore.db.DateConverter;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.StoredNotification;

/**
 * Besides the database, the only state is the two converters and the prepared statement holders,
 * which Room reuses across calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProcessedMessageDaoImpl implements NotificationDao {
    // Turns the operation data container into JSON text for column 3 on insert and turns that
    // text, or null, back into a container on read, so one mapper serves both directions.
    private final OperationJsonMapper operationDataConverter = new OperationJsonMapper();

    // Turns Date values into the long timestamps stored in message_date and bound as range bounds,
    // and turns stored longs back into Date when rows are read.
    private final DateConverter dateConverter = new DateConverter();

    // Used for every query, every transaction and every table-change notice in this class.
    private final RoomDatabase database;

    // Writes with INSERT OR REPLACE, so a row that conflicts with a stored key replaces that row
    // instead of failing.
    private final EntityInsertionAdapter<StoredNotification> insertionAdapter;

    // Deletes by id alone; no other field of the passed entity plays any part.
    private final EntityDeletionOrUpdateAdapter<StoredNotification> deletionAdapter;

    // Borrowed by markAllViewed through acquire and handed back through release after each run.
    private final SharedSQLiteStatement markViewedQuery;

    // Borrowed by deleteNotifications in the same way as the viewed-marking statement.
    private final SharedSQLiteStatement deleteByDateQuery;

    // No SQL runs here; each holder compiles its statement when it is first acquired.
    public ProcessedMessageDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<StoredNotification>(database) {
            @Override
            public String createQuery() {
                // The placeholder order fixes the bind indices below: 1 is id, 2 is is_viewed, 3
                // is the JSON, and 4 to 8 are the message columns.
                return "INSERT OR REPLACE INTO `processed_message` (`id`,`is_viewed`,`operation_data_container`,`message_type`,`message_app_id`,`message_sender`,`message_text`,`message_date`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StoredNotification entity) {
                // A null id is bound as SQL NULL rather than as a number.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
                // The boolean is stored as 1 or 0, and the read paths treat any nonzero value as
                // viewed.
                statement.bindLong(2, entity.isViewed() ? 1L : 0L);
                // A null JSON result is stored as NULL, and the read paths pass that NULL back to
                // fromJson.
                final String json = operationDataConverter.toJson(entity.getOperationDataContainer());
                if (json == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, json);
                }
                // The message fields go to columns by position: sender to message_type, title to
                // message_app_id, body to message_sender, subtext to message_text, and receivedAt
                // to message_date as a timestamp. The read paths use the same pairing, so each
                // value comes back to the same property.
                final NotificationMessage message = entity.getMessage();
                if (message != null) {
                    if (message.getSender() == null) {
                        statement.bindNull(4);
                    } else {
                        statement.bindString(4, message.getSender());
                    }
                    if (message.getTitle() == null) {
                        statement.bindNull(5);
                    } else {
                        statement.bindString(5, message.getTitle());
                    }
                    if (message.getBody() == null) {
                        statement.bindNull(6);
                    } else {
                        statement.bindString(6, message.getBody());
                    }
                    if (message.getSubtext() == null) {
                        statement.bindNull(7);
                    } else {
                        statement.bindString(7, message.getSubtext());
                    }
                    // A null received date is bound as NULL, and a row with a NULL message_date
                    // falls outside every date range used in this class.
                    final Long tmp = dateConverter.toTimestamp(message.getReceivedAt());
                    if (tmp == null) {
                        statement.bindNull(8);
                    } else {
                        statement.bindLong(8, tmp);
                    }
                } else {
                    // With no message, all five message columns are NULL. On read, a row with all
                    // five NULL yields a null message, so the absence survives the round trip, but
                    // such a row never matches a BETWEEN range because its date is NULL.
                    statement.bindNull(4);
                    statement.bindNull(5);
                    statement.bindNull(6);
                    statement.bindNull(7);
                    statement.bindNull(8);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<StoredNotification>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `processed_message` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StoredNotification entity) {
                // With a null id the WHERE clause becomes id = NULL, which matches no row in SQL,
                // so nothing is deleted.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
            }
        };
        this.markViewedQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The is_viewed = 0 filter limits the change to rows that are still unviewed, so
                // rows already viewed are not rewritten.
                final String _query = "UPDATE processed_message SET is_viewed = 1 WHERE message_date BETWEEN ? AND ? AND is_viewed = 0";
                return _query;
            }
        };
        this.deleteByDateQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // BETWEEN includes both bounds: with bounds 1000 and 2000, rows dated 1000 and
                // 2000 are deleted along with every row in between.
                final String _query = "DELETE FROM processed_message WHERE message_date BETWEEN ? AND ?";
                return _query;
            }
        };
        // Statements created for queries that this DAO does not expose
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM processed_message WHERE message_app_id = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM processed_message WHERE message_sender = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM processed_message WHERE message_date < ?";
                return _query;
            }
        };
    }

    @Override
    public Observable<List<StoredNotification>> findNotifications(final Date dateFrom,
                                                                 final Date dateTo) {
        // Returns only rows with no operation data, newest first; rows that carry a container are
        // returned only by loadNotifications.
        final String _sql = "SELECT * FROM processed_message WHERE message_date BETWEEN ? AND ? AND operation_data_container IS NULL ORDER BY message_date DESC";
        // Borrows a pooled query with two argument slots; the finalize override below hands it
        // back to the pool once the callable is collected.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The bounds are converted and bound once, when this method is called, and every later
        // re-query reuses them. A NULL bound makes BETWEEN match no row, so the list is empty.
        final Long tmp = dateConverter.toTimestamp(dateFrom);
        if (tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, tmp);
        }
        _argIndex = 2;
        final Long tmp_1 = dateConverter.toTimestamp(dateTo);
        if (tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, tmp_1);
        }
        final Callable<List<StoredNotification>> _callable = new Callable<List<StoredNotification>>() {
            @Override
            public List<StoredNotification> call() throws Exception {
                // Runs on every emission with a fresh cursor, which the finally block closes even
                // when mapping throws.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column positions are looked up by name once per query, and a missing column
                    // throws instead of reading the wrong field.
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfIsViewed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_viewed");
                    final int _cursorIndexOfOperationDataContainer = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "operation_data_container");
                    final int _cursorIndexOfTyp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
                    final int _cursorIndexOfAppId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message_app_id");
                    final int _cursorIndexOfSender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message_sender");
                    final int _cursorIndexOfTxt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
                    final int _cursorIndexOfDt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message_date");
                    // The row count sizes the list up front; no matching rows gives an empty list,
                    // not null.
                    final List<StoredNotification> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final StoredNotification _item;
                        final NotificationMessage _tmpMessage;
                        // The message is rebuilt when at least one of its five columns is
                        // non-null. For example, a row holding only message_text yields a message
                        // whose subtext is set and whose other fields are null.
                        if (_cursor.isNull(_cursorIndexOfTyp) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfSender) && _cursor.isNull(_cursorIndexOfTxt) && _cursor.isNull(_cursorIndexOfDt)) {
                            _tmpMessage = null;
                        } else {
                            _tmpMessage = new NotificationMessage();
                            final String _tmpTyp;
                            if (_cursor.isNull(_cursorIndexOfTyp)) {
                                _tmpTyp = null;
                            } else {
                                _tmpTyp = _cursor.getString(_cursorIndexOfTyp);
                            }
                            // Each column feeds the same property it was bound from on insert, so
                            // message_type goes back to the sender.
                            _tmpMessage.setSender(_tmpTyp);
                            final String _tmpAppId;
                            if (_cursor.isNull(_cursorIndexOfAppId)) {
                                _tmpAppId = null;
                            } else {
                                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                            }
                            _tmpMessage.setTitle(_tmpAppId);
                            final String _tmpSender;
                            if (_cursor.isNull(_cursorIndexOfSender)) {
                                _tmpSender = null;
                            } else {
                                _tmpSender = _cursor.getString(_cursorIndexOfSender);
                            }
                            _tmpMessage.setBody(_tmpSender);
                            final String _tmpTxt;
                            if (_cursor.isNull(_cursorIndexOfTxt)) {
                                _tmpTxt = null;
                            } else {
                                _tmpTxt = _cursor.getString(_cursorIndexOfTxt);
                            }
                            _tmpMessage.setSubtext(_tmpTxt);
                            final Long _tmpDt;
                            if (_cursor.isNull(_cursorIndexOfDt)) {
                                _tmpDt = null;
                            } else {
                                _tmpDt = _cursor.getLong(_cursorIndexOfDt);
                            }
                            // The stored long goes back through the same converter that produced
                            // it on insert.
                            _tmpMessage.setReceivedAt(dateConverter.toDate(_tmpDt));
                        }
                        _item = new StoredNotification();
                        final Long _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getLong(_cursorIndexOfId);
                        }
                        _item.setId(_tmpId);
                        final boolean _tmpIsViewed;
                        _tmpIsViewed = _cursor.getInt(_cursorIndexOfIsViewed) != 0;
                        _item.setViewed(_tmpIsViewed);
                        final String _tmpOperationDataContainer;
                        if (_cursor.isNull(_cursorIndexOfOperationDataContainer)) {
                            _tmpOperationDataContainer = null;
                        } else {
                            _tmpOperationDataContainer = _cursor.getString(_cursorIndexOfOperationDataContainer);
                        }
                        // The mapper rebuilds the container from the stored JSON, and a NULL
                        // column gives it null.
                        _item.setOperationDataContainer(operationDataConverter.fromJson(_tmpOperationDataContainer));
                        _item.setMessage(_tmpMessage);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Hands the pooled query back; until then the bound statement stays available for
                // every re-query.
                _statement.release();
            }
        };
        // The observable runs the callable again each time processed_message is reported changed
        // and emits a fresh list; false means the query is not wrapped in a transaction.
        return RxRoom.createObservable(database, false, new String[]{"processed_message"}, _callable);
    }

    @Override
    public Completable markAllViewed(final Date dateFrom, final Date dateTo) {
        // Nothing runs until the Completable is subscribed, and each subscription runs the update
        // again with the same Date arguments.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement _stmt = markViewedQuery.acquire();
                int _argIndex = 1;
                // A null converted bound is bound as NULL, which leaves the range empty, so no row
                // is marked.
                final Long _tmp = dateConverter.toTimestamp(dateFrom);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp);
                }
                _argIndex = 2;
                final Long _tmp_1 = dateConverter.toTimestamp(dateTo);
                if (_tmp_1 == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp_1);
                }
                // setTransactionSuccessful() is reached only if the update returns normally.
                // endTransaction() and release run on both the success and the failure path, in
                // that order. release must receive the same statement that acquire handed out.
                database.beginTransaction();
                try {
                    // The count of changed rows is thrown away, because a Completable reports only
                    // completion or error. Once the transaction ends, the observables in this
                    // class query again and see the new flags.
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                    markViewedQuery.release(_stmt);
                }
            }
        });
    }

    @Override
    public Observable<Integer> countNotifications(final Date dateFrom, final Date dateTo) {
        // Counts only unviewed rows in the range, with or without operation data. For example,
        // three rows in range with one already viewed give 2.
        final String _sql = "SELECT COUNT(id) FROM processed_message WHERE message_date BETWEEN ? AND ? AND is_viewed = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        final Long tmp = dateConverter.toTimestamp(dateFrom);
        if (tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, tmp);
        }
        _argIndex = 2;
        final Long tmp_1 = dateConverter.toTimestamp(dateTo);
        if (tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, tmp_1);
        }
        final Callable<Integer> _callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final Integer _result;
                    // COUNT always yields one row, so the first row holds the number, which is
                    // zero when nothing matches.
                    if (_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getInt(0);
                        }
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
        };
        // Emits a new count after every change to the table; after markAllViewed over the same
        // range completes, the next value for that range is 0.
        return RxRoom.createObservable(database, false, new String[]{"processed_message"}, _callable);
    }

    @Override
    public Completable deleteNotifications(final Date dateFrom, final Date dateTo) {
        // Deferred until subscription, like markAllViewed; every row in the inclusive range is
        // removed, whether viewed or not and with or without operation data.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Same pattern as markAllViewed: the bounds are read when the work runs, and
                // the statement is returned through f in the finally block.
                final SupportSQLiteStatement _stmt = deleteByDateQuery.acquire();
                int _argIndex = 1;
                final Long _tmp = dateConverter.toTimestamp(dateFrom);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp);
                }
                _argIndex = 2;
                final Long _tmp_1 = dateConverter.toTimestamp(dateTo);
                if (_tmp_1 == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, _tmp_1);
                }
                database.beginTransaction();
                try {
                    // The number of deleted rows is thrown away; the Completable completes even
                    // when no row matched.
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                    deleteByDateQuery.release(_stmt);
                }
            }
        });
    }

    @Override
    public Completable deleteNotification(final StoredNotification storedNotification) {
        // Deferred until subscription. Deleting an entity whose id is not stored completes
        // normally and removes nothing.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                database.beginTransaction();
                try {
                    // setTransactionSuccessful() follows only a normal return from the adapter, so
                    // a failure skips it while endTransaction() still runs.
                    deletionAdapter.handle(storedNotification);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public Observable<List<StoredNotification>> loadNotifications(final Date dateFrom,
                                                       final Date dateTo) {
        // Returns every row in the range: rows with operation data come first, then rows without,
        // each group newest first. IS NULL gives 0 for a filled container and 1 for an empty one,
        // and ascending order puts 0 first. For example, A (container, date 5), B (none, date 9)
        // and C (container, date 7) come out as C, A, B.
        final String _sql = "SELECT * FROM processed_message WHERE message_date BETWEEN ? AND ? ORDER BY operation_data_container IS NULL ASC, message_date DESC";
        // Pooled the same way as in findNotifications and handed back by the finalize override
        // below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Bound eagerly at the call, as in findNotifications.
        final Long tmp = dateConverter.toTimestamp(dateFrom);
        if (tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, tmp);
        }
        _argIndex = 2;
        final Long tmp_1 = dateConverter.toTimestamp(dateTo);
        if (tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, tmp_1);
        }
        final Callable<List<StoredNotification>> _callable = new Callable<List<StoredNotification>>() {
            @Override
            public List<StoredNotification> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfIsViewed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_viewed");
                    final int _cursorIndexOfOperationDataContainer = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "operation_data_container");
                    final int _cursorIndexOfTyp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
                    final int _cursorIndexOfAppId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message_app_id");
                    final int _cursorIndexOfSender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message_sender");
                    final int _cursorIndexOfTxt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message_text");
                    final int _cursorIndexOfDt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message_date");
                    final List<StoredNotification> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final StoredNotification _item;
                        final NotificationMessage _tmpMessage;
                        // Same null-message rule as findNotifications: the message is null only
                        // when all five message columns are NULL.
                        if (_cursor.isNull(_cursorIndexOfTyp) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfSender) && _cursor.isNull(_cursorIndexOfTxt) && _cursor.isNull(_cursorIndexOfDt)) {
                            _tmpMessage = null;
                        } else {
                            _tmpMessage = new NotificationMessage();
                            final String _tmpTyp;
                            if (_cursor.isNull(_cursorIndexOfTyp)) {
                                _tmpTyp = null;
                            } else {
                                _tmpTyp = _cursor.getString(_cursorIndexOfTyp);
                            }
                            // Uses the same column-to-property pairing as the insert binds, so
                            // values return to their original properties.
                            _tmpMessage.setSender(_tmpTyp);
                            final String _tmpAppId;
                            if (_cursor.isNull(_cursorIndexOfAppId)) {
                                _tmpAppId = null;
                            } else {
                                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                            }
                            _tmpMessage.setTitle(_tmpAppId);
                            final String _tmpSender;
                            if (_cursor.isNull(_cursorIndexOfSender)) {
                                _tmpSender = null;
                            } else {
                                _tmpSender = _cursor.getString(_cursorIndexOfSender);
                            }
                            _tmpMessage.setBody(_tmpSender);
                            final String _tmpTxt;
                            if (_cursor.isNull(_cursorIndexOfTxt)) {
                                _tmpTxt = null;
                            } else {
                                _tmpTxt = _cursor.getString(_cursorIndexOfTxt);
                            }
                            _tmpMessage.setSubtext(_tmpTxt);
                            final Long _tmpDt;
                            if (_cursor.isNull(_cursorIndexOfDt)) {
                                _tmpDt = null;
                            } else {
                                _tmpDt = _cursor.getLong(_cursorIndexOfDt);
                            }
                            _tmpMessage.setReceivedAt(dateConverter.toDate(_tmpDt));
                        }
                        _item = new StoredNotification();
                        final Long _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getLong(_cursorIndexOfId);
                        }
                        _item.setId(_tmpId);
                        final boolean _tmpIsViewed;
                        // Any nonzero stored flag reads as viewed.
                        _tmpIsViewed = _cursor.getInt(_cursorIndexOfIsViewed) != 0;
                        _item.setViewed(_tmpIsViewed);
                        final String _tmpOperationDataContainer;
                        if (_cursor.isNull(_cursorIndexOfOperationDataContainer)) {
                            _tmpOperationDataContainer = null;
                        } else {
                            _tmpOperationDataContainer = _cursor.getString(_cursorIndexOfOperationDataContainer);
                        }
                        // The container is rebuilt from the stored JSON text, or from null when
                        // the column is empty.
                        _item.setOperationDataContainer(operationDataConverter.fromJson(_tmpOperationDataContainer));
                        _item.setMessage(_tmpMessage);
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
        };
        // Unlike findNotifications, this emits rows with and without operation data and re-queries
        // after every change to the table.
        return RxRoom.createObservable(database, false, new String[]{"processed_message"}, _callable);
    }

    @Override
    public Completable saveNotifications(final Collection<StoredNotification> storedNotifications) {
        // Deferred until subscription. An empty collection inserts nothing but still opens and
        // commits an empty transaction.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                database.beginTransaction();
                try {
                    // The whole collection goes through one adapter call inside one try block, so
                    // setTransactionSuccessful() is reached only after every element has gone
                    // through without an exception. Each element is written with INSERT OR REPLACE,
                    // so duplicates by key leave the last one written.
                    insertionAdapter.insert(storedNotifications);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public Completable saveNotification(final StoredNotification storedNotification) {
        // Deferred until subscription. A row that conflicts with a stored key is replaced as a
        // whole, viewed flag included, so saving an entity whose flag is false over a viewed row
        // clears its viewed mark.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                database.beginTransaction();
                try {
                    // A single entity and a collection use the two forms of insert. Both run
                    // between beginTransaction() and the endTransaction() in finally.
                    insertionAdapter.insert(storedNotification);
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    // Returns the shared immutable empty list from Collections, so callers cannot add to it.
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }
}
