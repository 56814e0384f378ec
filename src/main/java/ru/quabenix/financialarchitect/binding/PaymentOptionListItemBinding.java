/*
 * Wraps a payment-option row, a LinearLayout whose single required child is a buy button. inflate
 * builds the row and calls bind, which checks that the button exists before creating the holder.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.PaintedButton;

public final class PaymentOptionListItemBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final PaintedButton buyButton;

  private PaymentOptionListItemBinding(LinearLayout rootView, PaintedButton buyButton) {
    this.rootView = rootView;
    this.buyButton = buyButton;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PaymentOptionListItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false, so the returned view is the row even when a parent is passed.
    View root = inflater.inflate(R.layout.subscription__payment_option_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With one child there is one lookup to fail: a missing buy_btn throws NullPointerException
   * naming that ID, and a root that is not a LinearLayout throws ClassCastException.
   */
  public static PaymentOptionListItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.buy_btn;
      PaintedButton buyButton = rootView.findViewById(id);
      if (buyButton == null) {
        break missingId;
      }

      return new PaymentOptionListItemBinding((LinearLayout) rootView, buyButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
