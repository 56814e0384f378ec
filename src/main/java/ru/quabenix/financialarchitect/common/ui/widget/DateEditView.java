/*
 * Date field, with time when withTime is set, whose text is the formatted value and is parsed back
 * on every read. Gaining focus, or tapping the field while it is focused, opens a date picker that
 * starts from the current value or now. With time enabled, choosing a date leads straight into a
 * time picker. Each choice is written to the text through setDate, so the next picker starts from
 * it.
 */
package ru.quabenix.financialarchitect.common.ui.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.TintTypedArray;

import java.util.Calendar;
import java.util.Date;

import ru.quabenix.financialarchitect.StyleableAttrs;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.util.DateUtils;

/**
 * Представление для редактирования значения даты
 *
 */
public class DateEditView extends EditView {
  /**
   * Selects both the text format and the parser. Changing it later does not reformat the current
   * text, which must then parse with the new format.
   */
  private boolean withTime;

  public DateEditView(Context context, AttributeSet attrs) {
    super(context, attrs);

    initAttributes(attrs, 0);
  }

  private void initAttributes(AttributeSet attrs, int defStyle) {
    final TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs, StyleableAttrs.DateEditView, defStyle, 0);
    this.setWithTime(a.getBoolean(0, false)); // Boolean
    a.recycle();

    // Starts with the current date, so the field is never empty until it is cleared.
    this.setDate(new Date());
  }

  private String formatDate(Date date) {
    return withTime ? DateUtils.formatDateTime(date) : DateUtils.formatDate(date);
  }

  @SuppressWarnings("checkstyle:void")
  private void showDatePicker() {
    try {
      final Calendar c = Calendar.getInstance();
      // The current value is the base, so picking a date keeps its time of day.
      c.setTime(getDateOrNow());
      DatePickerDialog.OnDateSetListener datePickerListener = (view, selectedYear, selectedMonth, selectedDay) -> {
        c.set(Calendar.YEAR, selectedYear);
        c.set(Calendar.MONTH, selectedMonth);
        c.set(Calendar.DAY_OF_MONTH, selectedDay);
        setDate(c.getTime());
        // The time picker reads the text setDate just wrote, so it starts on the chosen date.
        if (withTime) {
          showTimePicker();
        }
      };
      int year = c.get(Calendar.YEAR);
      int month = c.get(Calendar.MONTH);
      int day = c.get(Calendar.DAY_OF_MONTH);
      DatePickerDialog dp;
      // Samsung devices on API 21 or 22 get the Holo light dialog theme; all others use the
      // default.
      if (isSamsungLollipop()) {
        dp = new DatePickerDialog(getContext(), android.R.style.Theme_Holo_Light_Dialog, datePickerListener, year, month, day);
      } else {
        dp = new DatePickerDialog(getContext(), datePickerListener, year, month, day);
      }
      dp.show();
    } catch (Exception e) {
      // Failures while opening the dialog are logged and otherwise ignored.
      AppLogger.logException(e);
    }
  }

  private static boolean isSdkInRange(int sdkMin, int sdkMax) {
    return Build.VERSION.SDK_INT >= sdkMin && Build.VERSION.SDK_INT <= sdkMax;
  }

  private static boolean isSamsungLollipop() {
    String dev = Build.MANUFACTURER;
    return (dev.equalsIgnoreCase("samsung") && isSdkInRange(21, 22));
  }

  @SuppressWarnings("checkstyle:void")
  private void showTimePicker() {
    final Calendar c = Calendar.getInstance();
    c.setTime(getDateOrNow());
    int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
    int minute = c.get(Calendar.MINUTE);

    new TimePickerDialog(getContext(), (view, hour, minute1) -> {
      c.set(Calendar.HOUR_OF_DAY, hour);
      c.set(Calendar.MINUTE, minute1);
      // Seconds and milliseconds are zeroed so the stored time matches the minute shown.
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
      setDate(c.getTime());
    }, hourOfDay, minute, DateUtils.isRussianLocale()).show();
  }

  @Override
  public boolean isValueEmpty() {
    // The value is whatever DateUtils.parseDate or parseDateTime return for the text, and null
    // counts as empty.
    return getDate() == null;
  }

  public Date getDate() {
    String dateString = getText().toString().trim();
    return withTime ? DateUtils.parseDateTime(dateString) : DateUtils.parseDate(dateString);
  }

  public Date getDateOrNow() {
    String dateString = getText().toString().trim();
    return withTime ? DateUtils.parseDateTimeOrNow(dateString) : DateUtils.parseDateOrNow(dateString);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Replaces EditView's focus listener. Unlike that one, it does not validate on focus loss; it
    // only clears the error and opens the picker.
    setInternalOnFocusChangeListener((v, hasFocus) -> {
      if (textInputLayout != null) {
        textInputLayout.setErrorEnabled(false);
      }
      // The picker opens only while the parent view is visible.
      if (hasFocus && ((View) v.getParent()).getVisibility() == View.VISIBLE) {
        showDatePicker();
      }

      // Дополнительно вызывать пользовательский обработчик
      OnFocusChangeListener focusListener = getOnFocusChangeListener();
      if (focusListener != null) {
        focusListener.onFocusChange(v, hasFocus);
      }
    });

    setInternalOnTouchListener((v, event) -> {
      boolean handled = false;

      // A tap on the already focused field opens the picker again. The first tap is handled by the
      // focus listener.
      if (event.getAction() == MotionEvent.ACTION_DOWN && v.isFocused()) {
        if (textInputLayout != null) {
          textInputLayout.setErrorEnabled(false);
        }

        showDatePicker();
      }

      OnTouchListener onTouchListener = touchListener;
      if (onTouchListener != null) {
        handled |= onTouchListener.onTouch(v, event);
      }

      return handled;
    });
  }

  public void setDate(Date date) {
    String dateTimeText = date == null ? "" : formatDate(date);
    setText(dateTimeText);
  }

  public void setDateOrNow(Date date) {
    // null becomes the current date instead of clearing the text.
    setDate(date == null ? new Date() : date);
  }

  public void setWithTime(boolean value) {
    withTime = value;
  }
}
