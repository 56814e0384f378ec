/*
 * Formats and parses dates for the app. The locale-dependent date and time formats are static
 * state: the static initializer sets them from the device locale and setLocale rebuilds them.
 * Fixed-pattern formats handle HTTP dates in GMT and dotted "yyyy.MM.dd" dates in every locale.
 * setTimeZoneOffset stores an offset in seconds and replaces the JVM default time zone with a
 * whole-hour GMT zone. getShiftFromDeviceZoneSeconds compares that offset with the zone captured
 * at class load.
 */
package ru.quabenix.financialarchitect.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.quabenix.financialarchitect.common.AppLogger;

public class DateUtils {
    /**
     * Locale-independent formats, built once in the static block.
     */
    private static final DateFormat httpDateFormat;
    private static final DateFormat dottedDateFormat;

    /**
     * True when setLocale chose a language starting with "ru"; "tt" is first mapped to "ru".
     */
    private static boolean russianLocale;
    private static Locale locale;
    /**
     * Replaced on each setLocale call; formatDate, parseDate and parseDateTime read it.
     */
    private static DateFormat dateFormat;
    private static DateFormat timeFormat;

    /**
     * Offset in seconds set by setTimeZoneOffset; null means no offset was chosen.
     */
    private static Integer timeZoneOffset = null;

    /**
     * Default zone captured at class load, before setTimeZoneOffset can change the default;
     * getShiftFromDeviceZoneSeconds measures against it.
     */
    private static final TimeZone defaultTimeZone;

    static {
        // US locale keeps day and month names in English, and the text is rendered in GMT.
        httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        dottedDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.US);

        defaultTimeZone = TimeZone.getDefault();

        // setLocale runs here so the locale-dependent formats exist before any method uses them.
        setLocale(Locale.getDefault());
    }

    public static String formatDate(final Date date) {
        // Russian locales give a two-digit day, month and year separated by dots; other locales
        // use their SHORT date style.
        return dateFormat.format(date);
    }

    public static String formatHttpDate(final Date date) {
        return httpDateFormat.format(date);
    }

    private static String formatTime(final Date date) {
        return timeFormat.format(date);
    }

    public static String formatDateTime(final Date date) {
        // The time part is 24-hour HH:mm for Russian and 12-hour with an AM/PM marker otherwise.
        return formatDate(date) + " " + formatTime(date);
    }

    /**
     * Returns the chosen offset less the startup zone's offset, in seconds. The division applies
     * before the subtraction, turning milliseconds into seconds. Example: offset 10800 in a GMT+3
     * startup zone gives 10800 - 10800 = 0. Returns 0 when no offset was set.
     */
    public static int getShiftFromDeviceZoneSeconds() {
        return timeZoneOffset != null ? (timeZoneOffset - defaultTimeZone.getOffset(System.currentTimeMillis()) / 1000) : 0;
    }

    public static Integer getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public static String formatDayOfMonth(final Date date) {
        return new SimpleDateFormat("dd", locale).format(date);
    }

    /**
     * Format month as April
     */
    public static String formatMonthName(final Date date) {
        // LLLL is the standalone month form, which differs from MMMM in languages such as Russian
        // that inflect month names.
        return new SimpleDateFormat("LLLL", locale).format(date);
    }

    /**
     * Format month as in calendar etc. Apr, Feb
     */
    public static String formatShortMonth(final Date date) {
        String month = new SimpleDateFormat("MMM", locale).format(date);
        // Drops abbreviation dots and turns the Russian genitive form of May into the nominative.
        return month.replace(".", "").replace("мая", "май");
    }

    public static int getYear(final Date date) {
        // Calendar.getInstance uses the current default zone, so the year follows any zone set by
        // setTimeZoneOffset.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Year for a day given as "dd.MM" or "dd/MM" without one: the current year, or the year before
     * when that month is later than the current one, as for "31.12" read in January.
     */
    public static int yearOf(String dayMonth) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Characters 3 and 4 hold the month, so input shorter than five characters throws;
        // Calendar.MONTH counts from zero, hence the +1.
        return Integer.parseInt(dayMonth.substring(3, 5)) > now.get(Calendar.MONTH) + 1 ? year - 1 : year;
    }

    public static boolean isRussianLocale() {
        return russianLocale;
    }

    public static Date parseDate(String date) {
        // Null or empty input gives null, and so does any parse failure.
        if (date == null || date.isEmpty()) {
            return null;
        }
        try {
            return dateFormat.parse(date.trim());
        } catch (Exception ignore) {
            return null;
        }
    }

    public static Date parseDottedDate(String date) {
        // Empty input gives null, but unparseable input is logged and gives the current time; the
        // input must not be null.
        if (!date.isEmpty()) {
            try {
                return dottedDateFormat.parse(date);
            } catch (Exception ex) {
                AppLogger.logMessage("can not be parsed data:" + date);
                AppLogger.logException(ex);
                return new Date();
            }
        }
        return null;
    }

    public static Date parseHttpDate(final String dateString) {
        // Starts as now, which is returned for empty or unparseable input; the input must not be
        // null.
        Date date = new Date();
        if (!dateString.isEmpty()) {
            try {
                date = httpDateFormat.parse(dateString.trim());
            } catch (Exception ignore) {
            }
        }
        return date;
    }

    public static Date parseDateOrNow(String date) {
        Date result = parseDate(date);
        return result == null ? new Date() : result;
    }

    public static Date parseDateTime(String dateString) {
        // The first space-separated token is the date, and every later token forms the time.
        String[] parts = dateString.split(" ");
        Date date = null;
        Date time = null;
        Date datePart = parseDate(parts[0]);
        if (datePart == null) {
            return null;
        }
        if (parts.length > 1) {
            // Blanking the first token and joining with spaces leaves the time text with a leading
            // space, so "d t1 t2" becomes " t1 t2".
            parts[0] = "";
            String timePart = TextUtils.join(" ", parts);
            try {
                // From here on, date holds the parsed time of day, and time only records that a
                // time part was present.
                date = timeFormat.parse(timePart);
                time = datePart;
            } catch (Exception e) {
                // A time part that is present but unparseable makes the whole result null, even
                // though the date parsed.
                return null;
            }
        }
        if (time != null) {
            // Copies the hour, minute and second from the parsed time onto the parsed date and
            // zeroes the milliseconds, both in the default zone.
            Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTime(date);
            int hr = timeCalendar.get(Calendar.HOUR_OF_DAY);
            int min = timeCalendar.get(Calendar.MINUTE);
            int sec = timeCalendar.get(Calendar.SECOND);
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(datePart);
            dateCalendar.set(Calendar.HOUR_OF_DAY, hr);
            dateCalendar.set(Calendar.MINUTE, min);
            dateCalendar.set(Calendar.SECOND, sec);
            dateCalendar.set(Calendar.MILLISECOND, 0);
            date = dateCalendar.getTime();
        } else {
            date = datePart;
        }
        return date;
    }

    public static Date parseDateTimeOrNow(String dateString) {
        Date result = parseDateTime(dateString);
        return result == null ? new Date() : result;
    }

    public static void setTimeZoneOffset(Integer offset) {
        timeZoneOffset = offset;
        if (offset != null) {
            // Integer division drops any part of an hour: 19800 seconds gives 5, so the zone
            // becomes GMT+05:00.
            int hours = offset / 3600;
            TimeZone timeZone = TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", hours));
            // Replaces the process-wide default zone for calendars and formats created afterwards;
            // SimpleDateFormat instances already built keep their zone, and a null offset leaves
            // the default unchanged.
            TimeZone.setDefault(timeZone);
        }
    }

    public static void setLocale(Locale newLocale) {
        // Tatar is given the Russian formats.
        if (newLocale.getLanguage().startsWith("tt")) {
            newLocale = new Locale("ru");
        }
        locale = newLocale;
        boolean ru = newLocale.getLanguage().startsWith("ru");
        dateFormat = (ru ? new SimpleDateFormat("dd.MM.yy", newLocale) : DateFormat.getDateInstance(DateFormat.SHORT, newLocale));
        russianLocale = ru;
        // No locale is passed, so outside Russian locales the AM/PM marker follows the default
        // locale.
        timeFormat = ru ? new SimpleDateFormat("HH:mm") : new SimpleDateFormat("hh:mm a");
    }
}
