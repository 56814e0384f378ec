/*
 * Shows an in-app calculator keypad in place of the system soft keyboard and turns each key press
 * into key events for one target view. show stores the target, hides the system input method and
 * asks a BaseActivity host to hide ads, then makes the keypad visible. hide sets it GONE and asks
 * the host to show ads again. Key codes from the layout reach the stored view as a down/up pair,
 * and only while that view still holds focus. A preference, true when never written, records
 * whether the keypad is used at all.
 */
package ru.quabenix.financialarchitect.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.StyleableAttrs;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.ui.BaseActivity;

/**
 * Экземпляр класса AmountCalculatorKeyboardView для калькулятора для ввода сумм
 *
 */
public class AmountCalculatorKeyboardView extends KeyboardView {

  /**
   * Layout resource read from the first styleable attribute. It is 0 when the attribute is absent,
   * and then the constructor sets no keyboard.
   */
  int keyboardLayoutRes = 0;

  /**
   * Target of the key events. show sets it, and hide leaves it in place.
   */
  private View focusedView;

  public AmountCalculatorKeyboardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Field initializers, including keyActionListener below, run before this body, so the listener
    // already exists when initAttributes installs it.
    initAttributes(attrs, 0);
  }

  private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {

    // primaryCode is used directly as an Android key code, so the layout's key codes must be
    // KeyEvent codes such as KEYCODE_DEL. Both events share one timestamp and carry flags marking
    // them as coming from a soft keyboard that keeps touch mode.
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
      // Обработка нажатий клавиатуры
      if ((focusedView != null) && focusedView.isFocused()) {
        long t = System.currentTimeMillis();
        focusedView.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0,
            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        focusedView.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, primaryCode, 0, 0, 0, 0,
            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
      }
    }

    @Override
    public void onPress(int arg0) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

  };

  /**
   * Hides the system soft keyboard
   *
   * @param v view whose window token is used
   */
  private void hideKeyboard(View v) {
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
  }

  private void initAttributes(AttributeSet attrs, int defStyle) {
    final TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs, StyleableAttrs.AmountCalculatorKeyboardView, defStyle, 0);

    keyboardLayoutRes = a.getResourceId(0, 0);
    a.recycle();

    // Key previews are turned off, so pressing a key shows no popup above it.
    setPreviewEnabled(false);
    if (keyboardLayoutRes != 0) {
      setKeyboard(new Keyboard(getContext(), keyboardLayoutRes));
    }

    OnKeyboardActionListener listener = keyActionListener;

    setOnKeyboardActionListener(listener);
  }

  /**
   * Defaults to true when the preference has never been written.
   */
  public static boolean isCalculatorKeyboardEnabled(Context context) {
    return PreferenceStore.getInstance(context).getBoolean("calculator_keyboard_enabled", true);
  }

  public static void setCalculatorKeyboardEnabled(Context context, boolean value) {
    PreferenceStore prefs = PreferenceStore.getInstance(context);
    prefs.putBoolean2("calculator_keyboard_enabled", value);
    prefs.commit();
  }

  public void hide() {
    // Only GONE counts as hidden, so an INVISIBLE keypad still counts as visible and hide will set
    // it GONE.
    if (!isKeyboardVisible()) {
      return;
    }
    setVisibility(View.GONE);

    Context context = getContext();
    // Ads are restored only when the view's context is a BaseActivity. In any other context only
    // the visibility changes.
    if (context instanceof BaseActivity) {
      BaseActivity activity = (BaseActivity) context;
      activity.showAds();
    }
  }

  public boolean isKeyboardVisible() {
    return this.getVisibility() != View.GONE;
  }

  @Override
  public void onDraw(Canvas canvas) {
    List<Keyboard.Key> keys = getKeyboard().getKeys();
    int primaryTextColor = LocaleContextWrapper.resolveColor(getContext(), R.attr.primaryText);
    for (Keyboard.Key key : keys) {
      // Only the Enter and Delete keys are retinted. The theme's primaryText color is resolved on
      // every draw, so their icons follow the current theme.
      if (key.codes[0] == KeyEvent.KEYCODE_ENTER || key.codes[0] == KeyEvent.KEYCODE_DEL) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          Drawable icon = key.icon;
          DrawableCompat.setTint(icon, primaryTextColor);
        } else {
          key.icon.setTint(primaryTextColor);
        }
      }
    }
    super.onDraw(canvas);
  }

  public void show(View forView) {
    // A second show while the keypad is visible does nothing, and focusedView keeps the earlier
    // target.
    if (isKeyboardVisible()) {
      return;
    }

    this.focusedView = forView;

    View view = forView;
    // The system input method is hidden so it neither covers nor competes with the keypad.
    hideKeyboard(view);

    Context context = getContext();
    if (context instanceof BaseActivity) {
      BaseActivity activity = (BaseActivity) context;
      activity.hideAds();
    }

    setVisibility(View.VISIBLE);
  }

}
