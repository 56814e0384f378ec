/*
 * Base text field that checks for emptiness and shows errors on a TextInputLayout found by id.
 * Listeners passed in through setOnFocusChangeListener and setOnTouchListener are only stored. The
 * listeners actually installed, through the internal setters, do the field's own work and then
 * forward to the stored ones. Subclasses replace the internal listeners and extend isValid and
 * isValueEmpty. The layout is resolved on attach, so no error can be shown before that.
 */
package ru.quabenix.financialarchitect.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.textfield.TextInputLayout;

import ru.quabenix.financialarchitect.StyleableAttrs;
import ru.quabenix.financialarchitect.view.Validatable;

/**
 * Представление для редактирования значения строкового поля
 *
 */
public class EditView extends AppCompatEditText implements Validatable {
  /**
   * When false, an empty value fails isValid.
   */
  protected boolean allowEmpty;

  /**
   * Error text for an empty value; null is stored as an empty string.
   */
  protected String emptyText;

  /**
   * Caller's focus listener, called after the internal handling. getOnFocusChangeListener returns
   * this one rather than the installed one.
   */
  protected OnFocusChangeListener focusListener = null;

  private int textInputLayoutId;

  protected TextInputLayout textInputLayout;

  /**
   * Caller's touch listener. Its result alone decides whether the touch is consumed.
   */
  protected OnTouchListener touchListener = null;

  public EditView(Context context, AttributeSet attrs) {
    super(context, attrs);

    initAttributes(attrs, 0);
  }

  private void initAttributes(AttributeSet attrs, int defStyle) {
    final TintTypedArray a1 = TintTypedArray.obtainStyledAttributes(getContext(), attrs, StyleableAttrs.ViewWithInputLayout, defStyle, 0);
    this.textInputLayoutId = a1.getResourceId(0, 0); // Integer
    a1.recycle();

    final TintTypedArray a2 = TintTypedArray.obtainStyledAttributes(getContext(), attrs, StyleableAttrs.ViewCanBeEmpty, defStyle, 0);
    this.setAllowEmpty(a2.getBoolean(0, false)); // Boolean
    this.setEmptyText(a2.getString(1)); // String
    a2.recycle();

    // Focus listener: clears the error and validates when focus is lost
    this.setInternalOnFocusChangeListener((v, hasFocus) -> {
      // Убираем красную рамку ошибки
      if (textInputLayout != null) {
        textInputLayout.setErrorEnabled(false);
      }

      // Выводим текст ошибки
      if (!hasFocus && ((View) v.getParent()).getVisibility() == View.VISIBLE) {
        // Validates on focus loss only when the parent is visible, so fields in hidden sections
        // show no error.
        isValid();
      }

      // Дополнительно вызывать пользовательский обработчик
      if (focusListener != null) {
        focusListener.onFocusChange(v, hasFocus);
      }
    });

    // Touch listener: clears the error when the focused field is touched
    this.setInternalOnTouchListener((v, event) -> {
      boolean handled = false;

      // Убираем красную рамку ошибки
      if (event.getAction() == MotionEvent.ACTION_DOWN && v.isFocused()) {
        if (textInputLayout != null) {
          textInputLayout.setErrorEnabled(false);
        }
      }

      // Дополнительно вызывать пользовательский обработчик
      if (touchListener != null) {
        handled |= touchListener.onTouch(v, event);
      }

      return handled;
    });
  }

  /**
   * Валидация значения
   *
   * @return - true, если значение корректно
   */
  @Override
  public boolean isValid() {
    boolean valid = true;
    // Subclasses call this first and add their checks after, sharing its error display.
    if (!allowEmpty) {
      if (isValueEmpty()) {
        valid = false;
      }
    }
    // + дополнительные проверки в потомках
    if (textInputLayout != null) {
      if (!valid) {
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(emptyText);
      } else {
        textInputLayout.setErrorEnabled(false);
      }
    }
    return valid;
  }

  public boolean isValueEmpty() {
    // The text is trimmed, so whitespace alone counts as empty.
    return getTextString().isEmpty();
  }

  public String getEmptyText() {
    return emptyText;
  }

  protected OnFocusChangeListener getInternalOnFocusChangeListener() {
    // Returns the listener actually installed on the view, which differs from what
    // getOnFocusChangeListener returns.
    return super.getOnFocusChangeListener();
  }

  @Override
  public OnFocusChangeListener getOnFocusChangeListener() {
    return focusListener;
  }

  public int getTextInputLayoutId() {
    return textInputLayoutId;
  }

  public String getTextString() {
    return getText().toString().trim();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Resolved on attach because the root view only holds the surrounding layout then.
    setTextInputLayoutId(textInputLayoutId);
  }

  /**
   * Устанавливает значение допустимости пустого значения в поле
   *
   * @param allowEmpty true, если пустое значение допустимо
   */
  public void setAllowEmpty(boolean allowEmpty) {
    this.allowEmpty = allowEmpty;
  }

  public void setEmptyText(String emptyText) {
    this.emptyText = emptyText == null ? "" : emptyText;
  }

  protected void setInternalOnFocusChangeListener(OnFocusChangeListener listener) {
    super.setOnFocusChangeListener(listener);
  }

  protected void setInternalOnTouchListener(OnTouchListener touchListener) {
    super.setOnTouchListener(touchListener);
  }

  @Override
  public void setOnFocusChangeListener(OnFocusChangeListener listener) {
    // Only stores the listener. Calling super here would replace the internal listener and drop
    // its handling.
    focusListener = listener;
  }

  @Override
  public void setOnTouchListener(OnTouchListener touchListener) {
    this.touchListener = touchListener;
  }

  public void setTextInputLayoutId(int textInputLayoutId) {
    this.textInputLayoutId = textInputLayoutId;
    // A zero id means no layout. Errors are then not displayed, but isValid still returns its
    // result.
    if (textInputLayoutId == 0 || getRootView() == null) {
      return;
    }
    textInputLayout = getRootView().findViewById(textInputLayoutId);
  }

}
