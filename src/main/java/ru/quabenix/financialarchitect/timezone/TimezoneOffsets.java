/*
 * Estimates a timezone offset from stored operations whose date is an exact hour, reading that
 * hour in UTC. loadOffsets converts each such date to an offset in seconds and keeps the distinct
 * values, and latestOffset reports the largest. One Calendar is reused for every conversion, so
 * concurrent calls on one instance would interleave setTime and get. currentOffset and saveOffset
 * hand off to DateUtils.
 */
package ru.quabenix.financialarchitect.timezone;

import android.content.Context;

import io.reactivex.Single;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ru.quabenix.financialarchitect.database.QueryBuilder2;
import ru.quabenix.financialarchitect.database.QueryBuilder;
import ru.quabenix.financialarchitect.livedata.Result;
import ru.quabenix.financialarchitect.operation.Operation;
import ru.quabenix.financialarchitect.util.DateUtils;

public class TimezoneOffsets {

    private final Context context;
    private final Calendar calendar;

    public TimezoneOffsets(Context context) {
        this.context = context;
        // Pinned to UTC so HOUR_OF_DAY is the UTC hour whatever the device zone is.
        this.calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
    }

    private Single<List<Integer>> loadOffsets() {
        QueryBuilder2<?, Operation> q = QueryBuilder2.forClass(context, Operation.class);
        // Keeps rows whose date value is a whole multiple of 3,600,000, which is one hour in
        // milliseconds.
        q.addWhere("date % 3600000 = 0");
        return ((QueryBuilder2<?, Operation>) q).listAsSingle()
                .toObservable()
                .flatMapIterable(ListIdentity.INSTANCE)
                .map(operation -> offsetSecondsFor(operation.getDate()))
                .distinct(IntegerIdentity.INSTANCE)
                .toList();
    }

    /**
     * Derives a timezone offset in seconds from the hour of the given date
     */
    private Integer offsetSecondsFor(Date date) {
        calendar.setTime(date);
        // Worked cases: UTC hour 21 gives 3, so 10800 (+3 h). Hour 5 gives 19, so (24-19)*-3600 =
        // -18000. Hour 11 gives 13, so -39600. Hour 0 gives 24, so 0.
        int hoursThatFell = 24 - calendar.get(Calendar.HOUR_OF_DAY);
        return hoursThatFell < 13 ? hoursThatFell * 3600 : (24 - hoursThatFell) * -3600;
    }

    public Single<Result<Integer>> latestOffset() {
        return loadOffsets().map(offsets -> {
            // Sorts ascending and takes the last element, the largest offset. With no matching
            // operations the result is a success holding null.
            Collections.sort(offsets);
            return Result.success(offsets.size() > 0 ? offsets.get(offsets.size() - 1) : null);
        });
    }

    public Integer currentOffset() {
        return DateUtils.getTimeZoneOffset();
    }

    public void saveOffset(Integer offset) {
        DateUtils.setTimeZoneOffset(offset);
    }

}
