/*
 * Inflates or wraps the debts__credit_list_item layout and exposes two TextViews, two ImageViews,
 * a ProgressBar and a title TextView under a LinearLayout root. inflate hands the new root to
 * bind. bind uses nested null checks instead of a labelled block, but the result is the same: a
 * binding with every field set, or a NullPointerException naming the first id not found.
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

public final class CreditListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView debtRemain;

  @NonNull
  public final ImageView newPayment;

  @NonNull
  public final ImageView paymentList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView title;

  private CreditListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView date,
      @NonNull TextView debtRemain, @NonNull ImageView newPayment, @NonNull ImageView paymentList,
      @NonNull ProgressBar progressBar, @NonNull TextView title) {
    this.rootView = rootView;
    this.date = date;
    this.debtRemain = debtRemain;
    this.newPayment = newPayment;
    this.paymentList = paymentList;
    this.progressBar = progressBar;
    this.title = title;
  }

  @Override // androidx.viewbinding.ViewBinding
  @NonNull
  public LinearLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static CreditListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without taking the child, so a list adapter can attach the
    // row itself.
    View root = inflater.inflate(R.layout.debts__credit_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreditListItemBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so when any check fails control falls out of the nest
    // with id set to that lookup; for example, a found date but no debt_remain leaves id equal to
    // R.id.debt_remain.
    int id = R.id.date;
    TextView date = (TextView) rootView.findViewById(id);
    if (date != null) {
      id = R.id.debt_remain;
      TextView debtRemain = (TextView) rootView.findViewById(id);
      if (debtRemain != null) {
        id = R.id.new_payment;
        ImageView newPayment = (ImageView) rootView.findViewById(id);
        if (newPayment != null) {
          id = R.id.payment_list;
          ImageView paymentList = (ImageView) rootView.findViewById(id);
          if (paymentList != null) {
            id = R.id.progress_bar;
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
            if (progressBar != null) {
              id = R.id.title;
              TextView title = (TextView) rootView.findViewById(id);
              if (title != null) {
                // Only the innermost branch returns, so all six children must be present; the root
                // must also be a LinearLayout or the cast throws.
                return new CreditListItemBinding((LinearLayout) rootView, date, debtRemain,
                    newPayment, paymentList, progressBar, title);
              }
            }
          }
        }
      }
    }
    // Shared failure path for every nesting level, relying on id holding the last lookup
    // attempted.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
