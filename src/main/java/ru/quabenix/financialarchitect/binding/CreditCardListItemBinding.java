/*
 * Binds a credit card list row with a LinearLayout root. The row holds arrears and rest-of-limit
 * text, a title, a fullDescription container, a progress bar and three image views named handle,
 * newPayment and paymentList. Only the three-argument inflate is offered, so every caller supplies
 * a parent, or null, and chooses whether to attach. The inflated view then goes to bind, which
 * resolves all eight children by id and throws on the first one that is missing.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;

public final class CreditCardListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView arrears;

  @NonNull
  public final LinearLayout fullDescription;

  @NonNull
  public final ImageView handle;

  @NonNull
  public final ImageView newPayment;

  @NonNull
  public final ImageView paymentList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView restOfLimit;

  @NonNull
  public final TextView title;

  private CreditCardListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView arrears,
      @NonNull LinearLayout fullDescription, @NonNull ImageView handle,
      @NonNull ImageView newPayment, @NonNull ImageView paymentList,
      @NonNull ProgressBar progressBar, @NonNull TextView restOfLimit, @NonNull TextView title) {
    this.rootView = rootView;
    this.arrears = arrears;
    this.fullDescription = fullDescription;
    this.handle = handle;
    this.newPayment = newPayment;
    this.paymentList = paymentList;
    this.progressBar = progressBar;
    this.restOfLimit = restOfLimit;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreditCardListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater sees the parent only to create fitting layout params; the false flag keeps the
    // row detached, so a caller such as a list adapter can pass false and attach the row itself
    // later.
    View root = inflater.inflate(R.layout.debts__credit_card_list_item, parent, false);
    if (attachToParent) {
      // Adding the view here, rather than letting inflate attach it, keeps the returned root equal
      // to the row itself instead of the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreditCardListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id left set for the error below.
    int id;
    missingId: {
      // The checks go in field order, from arrears through title, and each failure jumps past the
      // constructor with id still naming the view that was looked up.
      id = R.id.arrears;
      TextView arrears = rootView.findViewById(id);
      if (arrears == null) {
        break missingId;
      }

      id = R.id.full_description;
      LinearLayout fullDescription = rootView.findViewById(id);
      if (fullDescription == null) {
        break missingId;
      }

      id = R.id.handle;
      ImageView handle = rootView.findViewById(id);
      if (handle == null) {
        break missingId;
      }

      id = R.id.new_payment;
      ImageView newPayment = rootView.findViewById(id);
      if (newPayment == null) {
        break missingId;
      }

      id = R.id.payment_list;
      ImageView paymentList = rootView.findViewById(id);
      if (paymentList == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rest_of_limit;
      TextView restOfLimit = rootView.findViewById(id);
      if (restOfLimit == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new CreditCardListItemBinding((LinearLayout) rootView, arrears, fullDescription, handle,
          newPayment, paymentList, progressBar, restOfLimit, title);
    }
    // The exception message carries the resource name of the first absent view, which points
    // straight at the layout entry that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
