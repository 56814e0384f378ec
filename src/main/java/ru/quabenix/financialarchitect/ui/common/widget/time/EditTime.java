/*
 * Text field for a time of day that can be typed or picked from a TimePickerDialog, and is checked
 * against a regex that follows the device's 12- or 24-hour setting. The constructor fixes the
 * formatter and pattern once. A click parses the current text into the shared HourMinute field,
 * opens the picker at that time, and writes the picked time back as formatted text. Each text
 * change runs the watcher, which toggles an error on a TextInputLayout found by id once the view
 * is attached. isValid applies the same regex for form checks.
 */
package ru.quabenix.financialarchitect.ui.common.widget.time;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.StyleableAttrs;
import ru.quabenix.financialarchitect.view.Validatable;

public class EditTime extends AppCompatEditText implements Validatable {

    /**
     * Holds the last parsed or picked hour and minute; showTimePicker, getHour, getMinute and
     * setTime all overwrite it, so it is scratch state between calls.
     */
    private HourMinute time = new HourMinute();
    private boolean is24Hour;
    /**
     * setTimeFormat chooses the formatter and the regex together; parsing uses the formatter and
     * validation uses the regex, so both must describe the same layout.
     */
    private SimpleDateFormat timeFormat;
    private String timePattern;
    private TextInputLayout inputLayout;
    /**
     * Resource id read from attributes; 0 means no layout is linked and errors are never shown.
     */
    private int inputLayoutId;

    public EditTime(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public EditTime(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read only once here, so a later change to the system clock setting is seen only by views
        // created afterwards.
        is24Hour = DateFormat.is24HourFormat(context);
        setTimeFormat(is24Hour);
        setOnClickListener(v -> showTimePicker());
        addTextChangedListener(getTextWatcher());
        // id of the TextInputLayout that shows the format error
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs,
                StyleableAttrs.ViewWithInputLayout, defStyleAttr, 0);
        // Index 0 of the styleable holds the layout id; the default 0 leaves no layout linked.
        inputLayoutId = a.getResourceId(0, 0);
        a.recycle();
    }

    private String formatTime(HourMinute time) {
        // Today's date carries the hour and minute, and only those fields reach the output; e.g.
        // 14 and 5 give "02:05 PM" in 12-hour mode and "14:05" in 24-hour mode.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY , time.hour);
        cal.set(Calendar.MINUTE, time.minute);
        return timeFormat.format(cal.getTime());
    }

    private boolean matchesPattern(String text) {
        // Pattern.matches needs the whole string to match, and both regexes are anchored as well.
        return Pattern.matches(timePattern, text);
    }

    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Null until onAttachedToWindow finds the layout, so edits made before attachment,
                // or made without a layout id, show no error.
                if (inputLayout != null) {
                    if (matchesPattern(s.toString())) {
                        inputLayout.setErrorEnabled(false);
                    } else {
                        inputLayout.setErrorEnabled(true);
                        inputLayout.setError(getContext().getString(R.string.timeFormatError));
                    }
                }
            }
        };
    }

    private HourMinute getTimeFromText() {
        // Surrounding spaces are trimmed before parsing.
        String listTime = getText().toString().trim();
        HourMinute time = new HourMinute();
        try {
            Date parsedDate = timeFormat.parse(listTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(parsedDate);
            // HOUR_OF_DAY runs 0–23, so in 12-hour mode "07:30 PM" gives hour 19 and minute 30.
            time.hour = cal.get(Calendar.HOUR_OF_DAY);
            time.minute = cal.get(Calendar.MINUTE);
        } catch (ParseException e) {
            // Unparseable text yields a fresh HourMinute whose fields default to 0, so callers see
            // 00:00; an empty field, for example, opens the picker at midnight.
            time = new HourMinute();
        }
        return time;
    }

    private void showTimePicker() {
        // Re-reads the text first so the picker opens at what the user typed, not at the last
        // picked value.
        this.time = getTimeFromText();
        TimePickerDialog d = new TimePickerDialog(getContext(), (view, hour, minute) -> {
            time.hour = hour;
            time.minute = minute;
            // setText fires the watcher, so the error state is recomputed for the new text.
            setText(formatTime(time));
        }, this.time.hour, this.time.minute, is24Hour);
        d.show();
    }

    private void setTimeFormat(boolean is24Hour) {
        // Set time format and time pattern
        timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        // In 12-hour mode, hours run 1–12 with an optional leading zero, followed by one
        // whitespace character and am/pm in any case.
        timePattern = "^([0]?[1-9]|1[0-2]):([0-9]|[0-5][0-9])\\s([AaPp][mM])$";
        if (is24Hour) {
            timeFormat = new SimpleDateFormat("HH:mm");
            // Accepts hours 0–23 with an optional leading zero and minutes of one or two digits,
            // e.g. "7:5" or "07:05".
            timePattern = "^([01]?[0-9]|2[0-3]):([0-9]|[0-5][0-9])$";
        }
    }

    @Override
    public boolean isValid() {
        // Trimmed before matching, so spaces around the time do not fail this check.
        String time = getText().toString().trim();
        return matchesPattern(time);
    }

    public int getHour() {
        // Both getters re-parse the current text each call; text that does not parse returns 0.
        time = getTimeFromText();
        return time.hour;
    }

    public int getMinute() {
        time = getTimeFromText();
        return time.minute;
    }

    public void setTime(int hour, int minute) {
        // No range check is made; the values go straight into the Calendar in formatTime.
        time.hour = hour;
        time.minute = minute;
        setText(formatTime(time));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The lookup runs at attach time, when getRootView reaches the window's view tree, so the
        // layout may sit anywhere in that tree.
        if (inputLayoutId != 0) {
            inputLayout = getRootView().findViewById(inputLayoutId);
        }
    }
}
