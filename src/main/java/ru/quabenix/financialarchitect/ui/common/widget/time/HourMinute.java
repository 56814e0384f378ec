/*
 * Mutable hour and minute pair shared by the time field.
 */
package ru.quabenix.financialarchitect.ui.common.widget.time;

class HourMinute {
    int hour;
    int minute;
}
