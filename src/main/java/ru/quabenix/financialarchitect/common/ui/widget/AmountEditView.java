/*
 * Money amount field that accepts one arithmetic expression of two operands and keeps its result
 * as a whole number of kopecks. An input filter rejects any edit whose resulting text does not fit
 * amountPattern. Pressing an operator or equals, losing focus, or validating evaluates the
 * expression and rewrites the text with the formatted result. When a calculator keypad is found by
 * id after attaching, the system keyboard is suppressed and the keypad opens and closes with focus
 * and taps. Validation adds a negative-amount check on top of the base empty check, and zero
 * counts as empty.
 */
package ru.quabenix.financialarchitect.common.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.TintTypedArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quabenix.financialarchitect.StyleableAttrs;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.util.Money;

/**
 * Представление для редактирования значения денежной суммы
 *
 */
@SuppressWarnings("deprecation")
public class AmountEditView extends EditView {

  /**
   * Group 1 is the first operand, which may be negative or start with a point. Group 4 is the
   * operator and group 5 the second operand, which is never signed. For "12.50+3", group 1 is
   * "12.50", group 4 is "+" and group 5 is "3". "12.50+" also matches, with group 5 null. Each
   * side allows at most two decimals.
   */
  @SuppressWarnings("checkstyle:magicnumber")
  private Pattern amountPattern = Pattern.compile("(-?[0-9\\s]+(\\.[0-9]{0,2})?|\\.[0-9]{0,2})((\\*|\\-|\\+|\\/)([0-9\\s]+(\\.[0-9]{0,2})?|\\.[0-9]{0,2})?)?");

  private boolean allowNegative;

  private boolean calculatorEnabled;

  private AmountCalculatorKeyboardView calculatorKeyboard;

  private int keyboardViewId;

  private String negativeText;

  public AmountEditView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs, 0);
  }

  @SuppressLint("SetTextI18n")
  private void initAttributes(AttributeSet attrs, int defStyle) {
    // Read once at construction, so changing the preference later does not affect fields already
    // built.
    calculatorEnabled = AmountCalculatorKeyboardView.isCalculatorKeyboardEnabled(getContext());
    final TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs, StyleableAttrs.AmountEditView, defStyle, 0);
    // Only stored here. The keypad itself is looked up in onAttachedToWindow, once the root view
    // holds the layout.
    keyboardViewId = a.getResourceId(1, 0); // Integer
    setAllowNegative(a.getBoolean(0, false)); // Boolean
    setNegativeText(a.getString(2)); // String
    a.recycle();

    setText("0.00");

    initListeners();
  }

  private void initListeners() {
    AmountEditView thisView = this;

    // Replaces the touch listener set by EditView, so the tap handling in onTouch below takes
    // over.
    setInternalOnTouchListener((v, event) -> thisView.onTouch(v, event));

    setOnKeyListener((v, keyCode, event) -> {
      // Back first closes a visible keypad and consumes the key, so no other handler receives it.
      if (keyCode == KeyEvent.KEYCODE_BACK && calculatorKeyboard != null && calculatorKeyboard.isKeyboardVisible()) {
        calculatorKeyboard.hide();
        return true;
      }

      // Если нажата клавиша операции или "=" - вычислить выражение
      if (keyCode == KeyEvent.KEYCODE_EQUALS
          || keyCode == KeyEvent.KEYCODE_MINUS
          || keyCode == KeyEvent.KEYCODE_PLUS
          || keyCode == KeyEvent.KEYCODE_STAR
          || keyCode == KeyEvent.KEYCODE_SLASH) {
        // Returning false afterwards lets the operator character be inserted after the result. So
        // a chain like 12+3 followed by * continues from the sum.
        evaluateExpression(false);
      }

      return false;
    });
  }

  /**
   * Вычисляет введенное выражение суммы
   *
   * @param onChangeFocus true - вычислить и при отсутствии второго операнда
   */
  private void evaluateExpression(boolean onChangeFocus) {
    String amount = getTextString();
    Matcher m = amountPattern.matcher(amount);
    if (!m.matches()) {
      return;
    }

    // сумма
    String amountPart1 = m.group(1);
    // знак операции
    String op = m.group(4);
    // сумма
    String amountPart2 = m.group(5);

    // Without an operator there is nothing to compute, and the text stays as typed.
    if (amountPart1 == null || op == null) {
      return;
    }

    // фокус не смещен и второго операнда нет,значит результат не вычисляем
    if (!onChangeFocus && amountPart2 == null) {
      return;
    }

    // вычислим результат
    long amountValue1 = parseAmount(amountPart1);
    // With onChangeFocus set and no second operand, as for "12.50+", the result is just the first
    // operand, 1250.
    if (amountPart2 != null) {
      long amountValue2 = parseAmount(amountPart2);
      switch (op) {
        case "+":
          amountValue1 += amountValue2;
          break;
        case "-":
          amountValue1 -= amountValue2;
          break;
        case "*":
          // Both values are in kopecks, so the product is divided by 100. For 12.50*3:
          // 1250*300/100 = 3750, that is 37.50.
          amountValue1 = Math.round((double) amountValue1 * amountValue2 / 100.0);
          break;
        case "/":
          if (amountValue2 != 0) {
            // The quotient is scaled back by 100. For 12.50/3: 1250/300*100 = 416.67, rounded to
            // 417. A zero divisor leaves the first operand as the result.
            amountValue1 = Math.round((double) amountValue1 / amountValue2 * 100.0);
          }
          break;
        default:
      }
    }
    try {
      Editable ed = getText();
      if (ed != null) {
        // Spans and text are cleared before the formatted result is set. Failures here are only
        // logged.
        ed.clearSpans();
        ed.clear();
      }
    } catch (Exception e) {
      AppLogger.logException(e);
    }
    setAmount(amountValue1);
    try {
      if (getText() != null) {
        // Moves the cursor after the result so typing continues at the end.
        setSelection(getText().length());
      }
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  /**
   * Returning null accepts the edit. Returning the replaced slice of dest keeps the old text
   * unchanged. The proposed text is dest with the whole source spliced in between dstart and dend.
   */
  private CharSequence filterInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    try {
      String strSource = source == null ? "" : source.toString();
      String strDest = dest == null ? "" : dest.toString();
      int len = strDest.length();
      StringBuilder sb = new StringBuilder();
      // prefix
      if (dstart <= len) {
        sb.append(strDest.subSequence(0, dstart));
      }
      // source
      sb.append(strSource);
      // suffix
      if (dend <= len) {
        sb.append(strDest.subSequence(dend, len));
      }
      String result = sb.toString();
      // Empty text and a lone "-" are accepted so the field can be cleared and a negative number
      // started. For example, dest "12.5" with "67" typed at the end gives "12.567". That has
      // three decimals, so "" is returned and nothing is inserted.
      if (!result.isEmpty() && !result.equals("-") && !amountPattern.matcher(result).matches()) {
        // reject the change: keep the replaced part of the current text
        String str = "";
        if (dstart <= len && dend <= len) {
          str = strDest.subSequence(dstart, dend).toString();
        }
        return str;
      }
    } catch (Exception e) {
      AppLogger.logException(e);
    }
    return null;
  }

  private void hideCalculatorKeyboard() {
    if (calculatorKeyboard == null || !calculatorEnabled) {
      return;
    }
    calculatorKeyboard.hide();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      setCursorVisible(false);
    }
  }

  private boolean onTouch(View sender, MotionEvent motionEvent) {
    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
      sender.performClick();
    }
    boolean handled = false;
    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
      // Only a tap on a field that already has focus opens the keypad here. The first tap gives
      // focus, and the focus listener opens the keypad then.
      if (sender.isFocused()) {
        if (textInputLayout != null) {
          textInputLayout.setErrorEnabled(false);
        }
        if (calculatorKeyboard != null && !calculatorKeyboard.isKeyboardVisible()) {
          showCalculatorKeyboard(this);
        }
      }
    }
    if (touchListener != null) {
      handled |= touchListener.onTouch(sender, motionEvent);
    }
    // Only the caller's listener decides the result, so this normally returns false and EditText
    // handles the touch as usual.
    return handled;
  }

  @SuppressWarnings("checkstyle:magicnumber")
  private long parseAmount(String amount) {
    long result = 0;
    try {
      if (!amount.isEmpty()) {
        // The parsed value times 100 is rounded to kopecks, so "12.50" gives 1250. Empty text or
        // any parse failure yields 0.
        result = Math.round(Double.parseDouble(Money.removeGroupingSeparator(amount)) * 100.0);
      }
    } catch (Exception e) {
      // just ignore
    }
    return result;
  }

  private void showCalculatorKeyboard(View v) {
    if (calculatorKeyboard == null || !calculatorEnabled) {
      return;
    }
    calculatorKeyboard.show(v);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      setCursorVisible(true);
    }
  }

  @Override
  public boolean isValid() {
    // The pending expression is evaluated first so that getAmount reads a number rather than
    // operator text.
    evaluateExpression(true);

    // Base validation (empty)
    if (!super.isValid()) {
      return false;
    }

    // Additional validation for negative number
    boolean valid = true;
    // The negative check runs after the base check, so an empty value reports emptyText, not
    // negativeText.
    if (!allowNegative) {
      if (getAmount() < 0) {
        valid = false;
      }
    }
    if (textInputLayout != null) {
      if (!valid) {
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(negativeText);
      } else {
        textInputLayout.setErrorEnabled(false);
      }
    }

    return valid;
  }

  @Override
  public boolean isValueEmpty() {
    // Any text that parses to zero counts as empty, including "0.00" and unparseable text. So with
    // allowEmpty false, a zero amount fails validation.
    return getAmount() == 0;
  }

  public long getAmount() {
    return parseAmount(getTextString());
  }

  public String getNegativeText() {
    return negativeText;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Done on attach because the keypad is found through the root view, which holds the layout
    // only once attached.
    setKeyboardViewId(keyboardViewId);

    setMaxLines(1);

    AmountEditView thisView = this;

    // Installed on attach, after the constructor's setText("0.00"), so that initial text is not
    // filtered.
    setFilters(new InputFilter[]{
        (source, start, end, dest, dstart, dend) -> thisView.filterInput(source, start, end, dest, dstart, dend)
    });

    // Replaces EditView's focus listener. This one evaluates, reformats and validates on its own,
    // then still forwards to the caller's listener.
    setInternalOnFocusChangeListener((v, hasFocus) -> {
      AmountEditView vv = (AmountEditView) v;
      evaluateExpression(true);
      String val = vv.getTextString();
      val = val.isEmpty() ? "0.00" : val;
      val = Money.removeGroupingSeparator(val);
      if (textInputLayout != null) {
        textInputLayout.setErrorEnabled(false);
      }
      if (hasFocus) {
        showCalculatorKeyboard(v);
        // A zero amount is cleared on focus so typing starts from an empty field. The comparison
        // uses the text after Money.removeGroupingSeparator.
        if (val.equals("0.00")) {
          val = "";
        }
      } else {
        hideCalculatorKeyboard();
        // On leaving, the text is normalized with Money.normalize and then validated.
        val = Money.normalize(val);
        // Проверка на корректность
        isValid();
      }
      vv.setText(val);

      // Дополнительно вызывать пользовательский обработчик
      OnFocusChangeListener focusListener = getOnFocusChangeListener();
      if (focusListener != null) {
        focusListener.onFocusChange(v, hasFocus);
      }
    });

    // When the field already has focus on attach, the focus listener does not fire. So the zero
    // clearing and keypad showing are done here.
    if (!isFocused()) {
      return;
    }

    if (isValueEmpty()) {
      setText("");
    }

    showCalculatorKeyboard(this);
  }

  /**
   * Устанавливает значение допустимости отрицательных сумм
   *
   * @param allowNegative true - если отрицательные суммы допустимы
   */
  public void setAllowNegative(boolean allowNegative) {
    this.allowNegative = allowNegative;
  }

  public void setAmount(Long amount) {
    // A null amount clears the text. Any other value is formatted from kopecks by
    // Money.formatKopecks.
    setText(amount == null ? "" : Money.formatKopecks(amount));
  }

  public void setKeyboardViewId(int keyboardViewId) {
    this.keyboardViewId = keyboardViewId;

    // A zero id or a missing root means no keypad, and the system keyboard may open on focus
    // again.
    if (keyboardViewId == 0 || getRootView() == null) {
      // нет клавиатуры
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        setShowSoftInputOnFocus(true);
      }
      return;
    }

    calculatorKeyboard = getRootView().findViewById(keyboardViewId);

    if (calculatorKeyboard != null && calculatorEnabled) {
      // A plain text input type lets operator characters through as typed, and the system keyboard
      // is kept from opening on focus.
      setInputType(InputType.TYPE_CLASS_TEXT);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        setShowSoftInputOnFocus(false);
      } else {
        setTextIsSelectable(true);
        setCursorVisible(false);
      }
    }
  }

  public void setNegativeText(String value) {
    // null is stored as an empty message.
    negativeText = value == null ? "" : value;
  }
}
