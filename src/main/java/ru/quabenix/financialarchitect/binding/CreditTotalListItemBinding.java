/*
 * Inflates or wraps the debts__credit_total_list_item layout and exposes a title TextView and a
 * values LinearLayout under a LinearLayout root. Both inflate overloads pass through bind, which
 * returns a binding only when both children exist and otherwise throws a NullPointerException with
 * the missing id's resource name.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;

public final class CreditTotalListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout values;

  private CreditTotalListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
      @NonNull LinearLayout values) {
    this.rootView = rootView;
    this.title = title;
    this.values = values;
  }

  @Override // androidx.viewbinding.ViewBinding
  @NonNull
  public LinearLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static CreditTotalListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is detached and uses default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreditTotalListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.debts__credit_total_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreditTotalListItemBinding bind(@NonNull View rootView) {
    // Nested checks: if title is null the values lookup never runs and id stays R.id.title, so the
    // message names title even when values is absent too.
    int id = R.id.title;
    TextView title = (TextView) rootView.findViewById(id);
    if (title != null) {
      id = R.id.values;
      LinearLayout values = (LinearLayout) rootView.findViewById(id);
      if (values != null) {
        // The root must be a LinearLayout for this cast to succeed.
        return new CreditTotalListItemBinding((LinearLayout) rootView, title, values);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
