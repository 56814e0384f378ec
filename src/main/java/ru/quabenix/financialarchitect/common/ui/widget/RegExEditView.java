package ru.quabenix.financialarchitect.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.TintTypedArray;

import java.util.regex.Pattern;

import ru.quabenix.financialarchitect.StyleableAttrs;

/**
 * Представление для редактирования значения строкового поля с проверкой регулярным выражением
 *
 */
public class RegExEditView extends EditView {
  private String notMatchText;

  private Pattern pattern;

  private String regExp;

  public RegExEditView(Context context, AttributeSet attrs) {
    super(context, attrs);

    initAttributes(attrs, 0);
  }

  private void initAttributes(AttributeSet attrs, int defStyle) {
    final TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs, StyleableAttrs.RegExEditView, defStyle, 0);
    // The pattern attribute must be set; a null value fails in setRegExp.
    this.setRegExp(a.getString(1)); // String
    this.setNotMatchRexExText(a.getString(0)); // String
    a.recycle();
  }

  @Override
  public boolean isValid() {
    boolean baseValid = super.isValid();

    // An allowed empty value is not checked against the pattern; any other text is.
    if (!baseValid || (allowEmpty && isValueEmpty())) {
      return baseValid;
    }

    // Without an input layout or a pattern, the text is not checked against the pattern and is
    // accepted.
    if (textInputLayout != null && pattern != null) {
      if (!(pattern.matcher(this.getTextString()).matches())) {
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(notMatchText);
        return false;
      }
    }
    return true;
  }

  public String getNotMatchRexExText() {
    return notMatchText;
  }

  public Pattern getPattern() {
    return pattern;
  }

  /**
   * Получает регулярное выражение, по которому осуществляется проверка
   *
   * @return - регулярное выражение
   */
  public String getRegExp() {
    return regExp;
  }

  public void setNotMatchRexExText(String notMatchText) {
    this.notMatchText = notMatchText == null ? "" : notMatchText;
  }

  public void setPattern(Pattern pattern) {
    // The pattern and its source string are kept in step; a null pattern throws.
    this.pattern = pattern;
    this.regExp = pattern.pattern();
  }

  /**
   * Установить регулярное выражение для проверки значения
   *
   * @param regExp регулярное выражение
   */
  public void setRegExp(String regExp) {
    // "email" and "password" are keywords that map to built-in patterns. The password pattern
    // needs at least 8 characters with no whitespace, at least one letter, and a digit or one of
    // the listed symbols.
    if (regExp.equals("email")) {
      regExp = ".+@.+\\.[a-z]+";
    }
    if (regExp.equals("password")) {
      regExp = "^(?=.*[a-zA-Z])(?=\\S+$)((?=.*[@#$%^&+=])|(?=.*[0-9])).{8,}$";
    }
    this.regExp = regExp;
    // An invalid expression throws PatternSyntaxException here.
    this.pattern = Pattern.compile(regExp);
  }

}
