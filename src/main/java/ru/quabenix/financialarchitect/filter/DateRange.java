/*
 * Represents a span of time measured as a whole count of DAY, WEEK, MONTH or YEAR units. Except
 * for the two-date constructor with its flag set, every constructor puts start at midnight and end
 * at the last millisecond of a day. Ranges are built either from two dates, where detectUnit and
 * countBetween infer the unit and count, or from a unit, an anchor date and a signed count, where
 * alignToUnit, truncate and shift place the bounds. startOffset records where start sits inside
 * its unit, and shift reads that offset so next and previous keep a late day of month. Unit,
 * start, amount and offset round-trip through serialize/parse, the "period" URI parameter and the
 * Parcel, and the end is recomputed from them.
 */
package ru.quabenix.financialarchitect.filter;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import ru.quabenix.financialarchitect.util.DateUtils;

public class DateRange implements Iterable<Date>, Parcelable {

    /**
     * Number of whole units from start to the exclusive end, always stored non-negative; the sign
     * of a requested count only decides which bound is anchored.
     */
    private final int amount;
    /**
     * Used only by iterator(); set through setStep and not carried by the copy constructor,
     * serialize or the Parcel, so those copies iterate by the default of one day.
     */
    private RangeUnit stepUnit = DateRange.RangeUnit.DAY;
    private int stepAmount = 1;
    private final RangeUnit unit;
    /**
     * Inclusive bounds; the exclusive bound used for counting is end plus 1 ms.
     */
    private Date start;
    private Date end;
    /**
     * Computed from start by startOffset, or restored as stored by the private constructor; shift
     * reads it.
     */
    private int offset;

    public DateRange(Date start, Date end) {
        this(start, end, false);
    }

    /**
     * Bounds given in reverse are swapped. With the flag false each bound is widened to whole
     * days; with it true the dates are kept exactly, so detectUnit, which compares to the
     * millisecond, finds MONTH or YEAR only when end sits exactly 1 ms before start moved by whole
     * months or years.
     */
    public DateRange(Date start, Date end, boolean truncate) {
        if (start.after(end)) {
            Date tmp = start;
            start = end;
            end = tmp;
        }

        this.start = !truncate ? truncate(start, false) : start;
        this.end = !truncate ? truncate(end, true) : end;
        // Order matters: countBetween and startOffset both take the unit detected here.
        unit = detectUnit(this.start, this.end);
        amount = countBetween(unit, this.start, this.end);
        offset = startOffset(this.start, unit);
    }

    /**
     * Prepares a date range of exactly one period containing the current date.
     * @param unit Date range size
     */
    public DateRange(RangeUnit unit) {
        this(unit, new Date());
    }

    public DateRange(RangeUnit unit, Date part) {
        this(unit, part, 1, true);
    }

    public DateRange(RangeUnit unit, Date part, int amount) {
        this(unit, part, amount, true);
    }

    /**
     * Restores a range from stored fields for parse and CREATOR: offset is assigned before shift
     * runs so its late-day correction applies, and part is not realigned. A negative amount
     * anchors the end: DAY, 10 Mar, -3 gives end 10 Mar 23:59:59.999, shift steps to 11 Mar 00:00
     * and back three days, so start is 8 Mar 00:00.
     */
    private DateRange(RangeUnit unit, Date part, int amount, int offset) {
        this.unit = unit;
        this.offset = offset;
        boolean start = amount >= 0;
        this.amount = start ? amount : -amount;

        if (start) {
            this.start = truncate(part, false);
            // An amount of 0 leaves end 1 ms after start, because shift treats 0 as non-positive.
            end = shift(this.start, unit, amount);
        } else {
            end = truncate(part, true);
            this.start = shift(end, unit, amount);
        }
    }

    /**
     * With countFromStart the anchor first moves to the start of its unit, or for a negative
     * amount to its last day; e.g. MONTH, 15 Mar, 1 gives 1 Mar 00:00 to 31 Mar 23:59:59.999.
     */
    public DateRange(RangeUnit unit, Date part, int amount, boolean countFromStart) {
        this.unit = unit;
        boolean start = amount >= 0;
        this.amount = start ? amount : -amount;

        if (countFromStart) {
            part = alignToUnit(part, unit, start);
        }

        if (start) {
            this.start = truncate(part, false);
            end = shift(this.start, unit, amount);
        } else {
            end = truncate(part, true);
            this.start = shift(end, unit, amount);
        }

        // offset is still 0 while shift runs above, so no late-day correction applies here; it is
        // set only for later next, previous and serialization.
        offset = startOffset(this.start, unit);
    }

    /**
     * next and previous build on this copy; the step is left at its default.
     */
    public DateRange(DateRange other) {
        this.unit = other.unit;
        this.start = other.start;
        this.end = other.end;
        this.offset = other.offset;
        this.amount = other.amount;
    }

    /**
     * Tests YEAR, then MONTH, then WEEK, with DAY as fallback; the exclusive bound end plus 1 ms
     * supplies the year and month compared. E.g. 1 Mar to 31 Mar 23:59:59.999: the bound is 1 Apr,
     * years match so YEAR is skipped, and 1 Mar plus one month minus 1 ms equals end, giving
     * MONTH.
     */
    private DateRange.RangeUnit detectUnit(Date start, Date end) {
        Calendar c = Calendar.getInstance();
        c.setTime(end);
        c.add(Calendar.MILLISECOND, 1);
        int endYear = c.get(Calendar.YEAR);
        int endMonth = c.get(Calendar.MONTH);
        // Adding the zone and DST offsets turns both bounds into local wall-clock milliseconds, so
        // a daylight-saving change inside the span does not cut a day short in the division below.
        long endMillis = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);

        c.setTime(start);
        int startYear = c.get(Calendar.YEAR);
        int startMonth = c.get(Calendar.MONTH);
        long startMillis = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);

        if (startYear != endYear) {
            c.setTime(start);
            int days = c.getActualMaximum(Calendar.DAY_OF_YEAR);
            c.add(Calendar.YEAR, endYear - startYear);
            c.add(Calendar.MILLISECOND, -1);
            if (end.equals(c.getTime())) {
                return DateRange.RangeUnit.YEAR;
            }

            // allow for leap
            if (days == 366) {
                // In a 366-day start year the end may also sit one day later: 29 Feb 2024 plus one
                // year clamps to 28 Feb 2025, the candidate is 27 Feb 23:59:59.999, and this extra
                // day reaches 28 Feb.
                c.add(Calendar.DAY_OF_YEAR, 1);
                if (end.equals(c.getTime())) {
                    return DateRange.RangeUnit.YEAR;
                }
            }
        }

        if (startYear != endYear || startMonth != endMonth) {
            c.setTime(start);
            c.add(Calendar.MONTH, (endYear - startYear) * 12 + endMonth - startMonth);
            c.add(Calendar.MILLISECOND, -1);
            if (end.equals(c.getTime())) {
                return DateRange.RangeUnit.MONTH;
            }
        }

        // Whole local days up to the exclusive bound; any multiple of 7, including 0, gives
        // WEEK.
        int days = (int) ((endMillis - startMillis) / (24 * 3600 * 1000));
        if (days % 7 == 0) {
            return DateRange.RangeUnit.WEEK;
        }

        return DateRange.RangeUnit.DAY;
    }

    /**
     * Text for one bound: for MONTH the month name from DateUtils, followed by the year when
     * asked; for YEAR the bare year; otherwise a full date.
     */
    private static String formatPart(DateRange.RangeUnit unit, Date part, boolean year) {
        String suffix = String.valueOf(DateUtils.getYear(part));
        switch (unit) {
            case MONTH:
                String month = DateUtils.formatMonthName(part);
                return year ? month + " " + suffix : month;
            case YEAR:
                return suffix;
            case DAY:
            case WEEK:
            default:
                return DateUtils.formatDate(part);
        }
    }

    /**
     * Counterpart of appendTo; yields null when the parameter is missing, empty or not four
     * comma-separated parts.
     */
    public static DateRange fromUri(Uri uri) {
        return parse(uri.getQueryParameter("period"));
    }

    /**
     * Calendar field that shift and the iterator add to, so adding 1 in WEEK_OF_YEAR moves seven
     * days.
     */
    private static int calendarField(DateRange.RangeUnit unit) {
        int calendarType;
        switch (unit) {
            case WEEK:
                calendarType = Calendar.WEEK_OF_YEAR;
                break;
            case MONTH:
                calendarType = Calendar.MONTH;
                break;
            case YEAR:
                calendarType = Calendar.YEAR;
                break;
            case DAY:
            default:
                calendarType = Calendar.DAY_OF_YEAR;
                break;
        }
        return calendarType;
    }

    /**
     * An amount of 1 on an aligned month yields one part, the month with its year when year is
     * true; an amount of 3 joins the first and last month with " - ".
     */
    private String format(boolean year) {
        boolean multiple = amount != 1;
        // Falls to DAY only for a MONTH or YEAR range whose start is off its unit's first day.
        DateRange.RangeUnit unit1 = offset == 0 || (unit != DateRange.RangeUnit.MONTH && unit != DateRange.RangeUnit.YEAR) ? unit : DateRange.RangeUnit.DAY;
        // weeks and unaligned months or years are shown as a span of days
        if (unit == DateRange.RangeUnit.WEEK || unit1 != unit) {
            unit1 = DateRange.RangeUnit.DAY;
            multiple = true;
        }
        String start = formatPart(unit1, this.start, year);

        return multiple ? start + " - " + formatPart(unit1, end, year) : start;
    }

    /**
     * DAY and WEEK divide local millisecond differences and floor them; MONTH and YEAR subtract
     * calendar fields. For 1 Mar to 31 Mar 23:59:59.999 it gives 31 days, 4 weeks, 1 month and 0
     * years.
     */
    private int countBetween(RangeUnit unit, Date start, Date end) {
        Calendar c = Calendar.getInstance();
        c.setTime(end);
        c.add(Calendar.MILLISECOND, 1);
        long endMillis = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        int endMonth = c.get(Calendar.MONTH);
        int endYear = c.get(Calendar.YEAR);
        c.setTime(start);
        long startMillis = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        int startMonth = c.get(Calendar.MONTH);
        int startYear = c.get(Calendar.YEAR);

        switch (unit) {
            case DAY:
                return (int) ((endMillis - startMillis) / (24 * 3600 * 1000));
            case WEEK:
                return (int) ((endMillis - startMillis) / (7 * 24 * 3600 * 1000));
            case MONTH:
                return endMonth - startMonth + (endYear - startYear) * 12;
            case YEAR:
                return endYear - startYear;
        }

        return 0;
    }

    /**
     * Reads the unit ordinal, start millis, amount and offset written by serialize. Null, empty or
     * not exactly four parts return null, while a non-numeric part or an ordinal outside RangeUnit
     * throws.
     */
    public static DateRange parse(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }

        String[] split = value.split(",");
        if (split.length != 4) {
            return null;
        }

        return new DateRange(DateRange.RangeUnit.values()[Integer.parseInt(split[0])],
                new Date(Long.parseLong(split[1])),
                Integer.parseInt(split[2]),
                Integer.parseInt(split[3]));
    }

    /**
     * Moves the date to the first (or last) day of the unit it falls into.
     */
    private Date alignToUnit(Date from, DateRange.RangeUnit unit, boolean toStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);
        // Only the hour is reset here; truncate clears minutes, seconds and milliseconds later in
        // the constructor.
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        switch (unit) {
            case DAY:
                break;
            case WEEK:
                // Moves within the current week to the calendar's locale-dependent first day; the
                // last day is six days on.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                if (!toStart) {
                    calendar.add(Calendar.DAY_OF_WEEK, 6);
                }
                break;
            case MONTH:
                calendar.set(Calendar.DAY_OF_MONTH,
                        toStart ? 1 : calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
            case YEAR:
                calendar.set(Calendar.DAY_OF_YEAR,
                        toStart ? 1 : calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
                break;
        }

        return calendar.getTime();
    }

    /**
     * 0 when the date starts its unit; values above 1 remember a late day of month
     * (or Feb 29) so that shifting keeps to it.
     */
    private int startOffset(Date date, RangeUnit unit) {
        if (unit == RangeUnit.DAY) {
            return 0;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        if (unit == RangeUnit.WEEK) {
            return calendar.get(Calendar.DAY_OF_WEEK) == calendar.getFirstDayOfWeek() ? 0 : 1;
        }

        if (unit == RangeUnit.MONTH) {
            int i = calendar.get(Calendar.DAY_OF_MONTH);
            if (i == 1) {
                return 0;
            }

            // Days 29, 30 and 31 give 2, 3 and 4, which shift reads back as offset + 27.
            if (i >= 29) {
                return i - 27;
            }

            return 1;
        }

        int i = calendar.get(Calendar.DAY_OF_YEAR);
        if (i == 1) {
            return 0;
        }

        // A year range starting on 29 Feb of a leap year gives 2, i.e. day 29; any other unaligned
        // start gives 1, which shift ignores.
        if (i == 60 && calendar.getActualMaximum(Calendar.DAY_OF_YEAR) == 366) {
            return 2;
        }

        return 1;
    }

    /**
     * A non-positive amount expects an inclusive end and first steps 1 ms to the exclusive
     * boundary; a positive amount expects a start and steps back 1 ms at the end so the result is
     * an inclusive end. E.g. 10 Mar 00:00, DAY, 1 gives 10 Mar 23:59:59.999.
     */
    private Date shift(Date src, RangeUnit unit, int amount) {
        boolean positive = amount > 0;
        Calendar c = Calendar.getInstance();
        c.setTime(src);
        if (!positive) {
            c.add(Calendar.MILLISECOND, 1);
        }

        c.add(calendarField(unit), amount);
        // The moved date is put on the remembered day, capped at the month's length, and a landing
        // on the 1st is pulled back to the previous month's last day. E.g. offset 4 (day 31): 29
        // Feb 2024 plus one month is 29 Mar, set to 31 Mar, minus 1 ms gives 30 Mar 23:59:59.999.
        if (offset > 1) {
            int offs = offset + 27;
            int day = c.get(Calendar.DAY_OF_MONTH);
            if (day == 1) {
                c.add(Calendar.DAY_OF_MONTH, -1);
            } else {
                int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (offs > max) {
                    offs = max;
                }

                if (offs != day) {
                    c.set(Calendar.DAY_OF_MONTH, offs);
                }
            }
        }

        if (positive) {
            c.add(Calendar.MILLISECOND, -1);
        }

        return c.getTime();
    }

    public Date getEnd() {
        return end;
    }

    public Date getStart() {
        return start;
    }

    public RangeUnit getUnit() {
        return unit;
    }

    /**
     * Recounts the span in any unit, e.g. a one-month March range gives 31 for DAY.
     */
    public int count(DateRange.RangeUnit unit) {
        return countBetween(unit, this.start, this.end);
    }

    /**
     * Always true for DAY; restored ranges report the stored offset, not one recomputed from
     * start.
     */
    public boolean isAligned() {
        return offset == 0;
    }

    /**
     * Keeps unit, amount and offset and starts 1 ms after end, at the next midnight.
     */
    public DateRange next() {
        DateRange range = new DateRange(this);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(range.end);
        calendar.add(Calendar.MILLISECOND, 1);

        range.start = calendar.getTime();
        range.end = range.shift(range.start, range.unit, range.amount);

        return range;
    }

    /**
     * Ends 1 ms before start; shift with the negated amount steps back to that start and then back
     * amount units, so the new start is midnight.
     */
    public DateRange previous() {
        DateRange range = new DateRange(this);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(range.start);
        calendar.add(Calendar.MILLISECOND, -1);

        range.end = calendar.getTime();
        range.start = range.shift(range.end, range.unit, -range.amount);

        return range;
    }

    /**
     * Only iterators created afterwards see it, since each snapshots the step; a null unit makes
     * them empty, and a non-positive amount walks from end towards start.
     */
    public void setStep(DateRange.RangeUnit unit, int amount) {
        stepUnit = unit;
        stepAmount = amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other instanceof DateRange) {
            return start.equals(((DateRange) other).start) && end.equals(((DateRange) other).end);
        }

        return super.equals(other);
    }

    @Override
    public int hashCode() {
        return 31 * start.hashCode() + end.hashCode();
    }

    /**
     * next() needs hasNext() to have run first, since only hasNext creates the calendar. A forward
     * step yields midnights before end, e.g. 1 to 3 Mar by one day gives 1, 2 and 3 Mar; a
     * negative step starts at end's midnight and goes on while the last returned date is after
     * start, giving 3, 2 and 1 Mar.
     */
    @Override
    public Iterator<Date> iterator() {
        return new Iterator<Date>() {
            private final DateRange.RangeUnit stepUnit = DateRange.this.stepUnit;
            private final int stepAmount = DateRange.this.stepAmount;
            private Calendar calendar;
            private Date d;

            public Date next() {
                d = calendar.getTime();
                calendar.add(calendarField(stepUnit), stepAmount);
                return d;
            }

            public boolean hasNext() {
                if (stepUnit == null) {
                    return false;
                }

                if (calendar == null) {
                    calendar = Calendar.getInstance();
                    calendar.setTime(stepAmount > 0 ? start : end);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.clear(Calendar.MINUTE);
                    calendar.clear(Calendar.SECOND);
                    calendar.clear(Calendar.MILLISECOND);
                }

                if (d != null && stepAmount <= 0) {
                    return d.after(start);
                }

                return calendar.getTime().before(end);
            }
        };
    }

    /**
     * Stores the serialize form under "period", which fromUri reads back.
     */
    public void appendTo(Uri.Builder builder) {
        builder.appendQueryParameter("period", serialize());
    }

    @Override
    public String toString() {
        return format(true);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same four values as serialize, in the order CREATOR reads them; end is not written but
        // recomputed by shifting start amount units.
        dest.writeInt(unit.ordinal());
        dest.writeLong(start.getTime());
        dest.writeInt(amount);
        dest.writeInt(offset);
    }

    public static final Creator<DateRange> CREATOR = new Creator<DateRange>() {
        public DateRange createFromParcel(Parcel source) {
            // The private constructor keeps the stored offset and does not realign start.
            return new DateRange(DateRange.RangeUnit.values()[source.readInt()], new Date(source.readLong()), source.readInt(), source.readInt());
        }

        public DateRange[] newArray(int size) {
            return new DateRange[size];
        }
    };

    /**
     * E.g. 10 Mar 14:25 gives 10 Mar 00:00:00.000, or 10 Mar 23:59:59.999 with last set.
     */
    public Date truncate(Date src, boolean last) {
        Calendar c = Calendar.getInstance();
        c.setTime(src);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);

        if (last) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MILLISECOND, -1);
        }

        return c.getTime();
    }

    public String serialize() {
        // An aligned one-month MONTH range gives 2, the start millis, 1 and 0, comma-separated.
        return unit.ordinal() + "," + getStart().getTime() + "," + amount + "," + offset;
    }

    /*
     * Unit in which the length of a range is measured.
     */
    public enum RangeUnit {
        /**
         * Ordinals are written by serialize and writeToParcel and read back by index, so
         * reordering or inserting constants changes the meaning of stored values.
         */
        DAY,
        WEEK,
        MONTH,
        YEAR
    }
}
