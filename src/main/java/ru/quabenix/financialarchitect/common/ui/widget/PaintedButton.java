/*
 * Button whose background takes a color from a styleable attribute or from setPaintColor.
 */
package ru.quabenix.financialarchitect.common.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.TintTypedArray;

import ru.quabenix.financialarchitect.StyleableAttrs;

/**
 * A button whose background can be painted with a custom color
 *
 */
@SuppressWarnings({"checkstyle:magicnumber", "deprecation"})
public class PaintedButton extends AppCompatButton {
  // 0 also means unpainted. When the attribute is absent, setPaintColor(0) equals this value and
  // returns without touching the background.
  private int paintColor = 0;

  public PaintedButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs, 0);
  }

  private void initAttributes(AttributeSet attrs, int defStyle) {
    final TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs, StyleableAttrs.ViewCanBePainted, defStyle, 0);
    this.setPaintColor(a.getColor(0, 0)); // Color
    a.recycle();
  }

  public int getPaintColor() {
    return paintColor;
  }

  public void setPaintColor(int color) {
    if (color == paintColor) {
      return;
    }
    paintColor = color;
    // Before Lollipop the background is replaced by a flat color. Later versions tint the existing
    // background instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      setBackgroundColor(color);
    } else {
      setBackgroundTintList(ColorStateList.valueOf(color));
    }
  }
}
