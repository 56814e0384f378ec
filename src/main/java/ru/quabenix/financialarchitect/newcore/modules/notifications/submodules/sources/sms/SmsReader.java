/*
 * Queries the device SMS inbox content provider and turns cursor rows into Message values holding
 * address, body and date. Every public read first checks READ_SMS and returns an empty result
 * without it. queryInbox builds each query and appends LIMIT and OFFSET to the sort order for
 * paging. latestMessages and distinctAddresses read synchronously, while observeMessages pages
 * backwards through a date range and emits one list per page.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.quabenix.financialarchitect.filter.DateRange;

public class SmsReader {
    /**
     * Immutable row value; date is built from the provider's millisecond timestamp.
     */
    public static class Message {
        private final String address;
        private final String body;
        private final Date date;

        public Message(String address, String body, Date date) {
            this.address = address;
            this.body = body;
            this.date = date;
        }

        public Date getDate() {
            return date;
        }

        public String getAddress() {
            return address;
        }

        public String getBody() {
            return body;
        }
    }

    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

    private Context context;

    public SmsReader(Context context) {
        this.context = context;
    }

    private Cursor queryInbox(String[] projection, String selection, String[] selectionArgs,
                              String sortOrder, int limit, int offset) throws Exception {
        // A limit of 0 adds no clause and returns every matching row. Otherwise, limit 50 and
        // offset 100, for example, turn "date DESC" into "date DESC LIMIT 50 OFFSET 100".
        if (limit != 0)
            sortOrder += " LIMIT " + limit + " OFFSET " + offset;
        Cursor cur = context.getContentResolver().query(INBOX_URI, projection,
                selection, selectionArgs, sortOrder);
        // ContentResolver.query can return null; that case becomes an exception, so callers see a
        // failure rather than an empty result.
        if (cur == null)
            throw new Exception("cursor is null");
        return cur;
    }

    /**
     * Selects messages whose millisecond date lies within the range, both ends included by
     * BETWEEN, newest first. Page n skips n times pageSize rows.
     */
    private Cursor queryPage(DateRange range, int pageSize, int page) throws Exception {
        return queryInbox(new String[] { "date", "body", "address" }, "date BETWEEN ? AND ?",
                new String[] {Long.toString(range.getStart().getTime()),
                        Long.toString(range.getEnd().getTime())}, "date DESC", pageSize, pageSize * page);
    }

    private List<Message> readMessages(Cursor cursor) {
        List<Message> res = new ArrayList<>();
        // Column positions are resolved once before the loop; a missing column throws
        // IllegalArgumentException.
        int addrPos = cursor.getColumnIndexOrThrow("address");
        int datePos = cursor.getColumnIndexOrThrow("date");
        int bodyPos = cursor.getColumnIndexOrThrow("body");
        while (cursor.moveToNext()) {
            String addr = cursor.getString(addrPos);
            long date = cursor.getLong(datePos);
            String body = cursor.getString(bodyPos);
            res.add(new Message(addr, body, new Date(date)));
        }
        return res;
    }

    private List<String> readAddresses(Cursor cursor) {
        List<String> res = new ArrayList<>();
        int addrPos = cursor.getColumnIndexOrThrow("address");
        while (cursor.moveToNext()) {
            res.add(cursor.getString(addrPos));
        }
        return res;
    }

    /**
     * Returns the most recent inbox messages.
     * @param cnt number of messages.
     */
    public List<Message> latestMessages(int cnt) throws Exception {
        // Without READ_SMS an empty list is returned instead of an exception. A count of 0 adds no
        // LIMIT, so the whole inbox is read.
        if (!hasReadPermission())
            return new ArrayList<>();
        try (Cursor cursor = queryInbox(new String[] { "date", "body", "address" }, null,
                null, "date DESC", cnt, 0)) {
            return readMessages(cursor);
        }
    }

    public io.reactivex.Observable<List<Message>> observeMessages(DateRange range, int perChunkLimit) {
        // Without the permission, the stream completes at once with no items.
        if (!hasReadPermission())
            return io.reactivex.Observable.empty();
        return io.reactivex.Observable.create(emitter -> {
            int page = 0;
            boolean hasMoreData  = true;
            while (hasMoreData) {
                try (Cursor cursor = queryPage(range, perChunkLimit, page)) {
                    int count = cursor.getCount();
                    // A full page means more rows may follow, and a short page ends the loop. With
                    // a limit of 50 and 120 matching rows, pages of 50, 50 and 20 are emitted.
                    // With exactly 100 rows, the third query returns 0 rows, emits nothing and
                    // stops.
                    hasMoreData = count == perChunkLimit;
                    if (count > 0) {
                        emitter.onNext(readMessages(cursor));
                        try {
                            // Pauses half a second after each non-empty page. If the stream is
                            // already disposed when interrupted, the loop ends quietly without
                            // onComplete. Any other interrupt is rethrown and reaches the
                            // subscriber as an error.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            if (emitter.isDisposed())
                                return;
                            throw e;
                        }
                    }
                    page++;
                }
            }
            emitter.onComplete();
        });
    }

    /**
     * Returns the distinct sender addresses of messages within the range.
     */
    public List<String> distinctAddresses(DateRange range) throws Exception {
        if (!hasReadPermission())
            return new ArrayList<>();
        // DISTINCT is passed inside the projection so each address comes back once. With limit 0
        // no paging clause is appended, so the null sort order is passed on unchanged.
        try (Cursor cursor = queryInbox(new String[] {"Distinct address"}, "date BETWEEN ? AND ?",
                new String[] {Long.toString(range.getStart().getTime()),
                        Long.toString(range.getEnd().getTime())}, null, 0, 0)) {
            return readAddresses(cursor);
        }
    }

    public boolean hasReadPermission() {
        // Checks READ_SMS only, not RECEIVE_SMS.
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }
}
