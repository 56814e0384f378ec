/*
 * Gives typed access to the payment options screen, a LinearLayout with a lite-version button, an
 * options container and a price text. Either inflate variant builds the layout and ends in bind.
 * bind resolves the three children in a fixed order and throws on the first one that is missing.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.PaintedButton;

public final class PaymentOptionsScreenBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final PaintedButton liteVersion;

  /**
   * A container view; whatever rows callers put into it are not tracked by this holder.
   */
  public final LinearLayout options;

  public final TextView priceInfo;

  private PaymentOptionsScreenBinding(LinearLayout rootView, PaintedButton liteVersion,
      LinearLayout options, TextView priceInfo) {
    this.rootView = rootView;
    this.liteVersion = liteVersion;
    this.options = options;
    this.priceInfo = priceInfo;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PaymentOptionsScreenBinding inflate(LayoutInflater inflater) {
    // No parent means nothing is attached, and layout parameters are left for the caller to set
    // when it adds the root.
    return inflate(inflater, null, false);
  }

  public static PaymentOptionsScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.subscription__payment_options_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PaymentOptionsScreenBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.lite_version;
      PaintedButton liteVersion = rootView.findViewById(id);
      if (liteVersion == null) {
        break missingId;
      }

      id = R.id.options;
      LinearLayout options = rootView.findViewById(id);
      if (options == null) {
        break missingId;
      }

      id = R.id.price_info;
      TextView priceInfo = rootView.findViewById(id);
      if (priceInfo == null) {
        break missingId;
      }

      return new PaymentOptionsScreenBinding((LinearLayout) rootView, liteVersion, options,
          priceInfo);
    }
    // For example, with options absent, id was left at R.id.options, so the message reports
    // options even though price_info was never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
