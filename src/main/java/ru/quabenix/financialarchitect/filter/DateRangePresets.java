/*
 * Static shortcuts for the aligned one-month or one-year range that contains the current date.
 */
package ru.quabenix.financialarchitect.filter;

import android.content.Context;

public class DateRangePresets {

    public static DateRange monthRange(Context c) {
        return new DateRange(DateRange.RangeUnit.MONTH);
    }

    public static DateRange yearRange(Context c) {
        return new DateRange(DateRange.RangeUnit.YEAR);
    }

}
