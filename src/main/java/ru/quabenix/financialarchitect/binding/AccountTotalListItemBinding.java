/*
 * Wraps one inflated account total row: a LinearLayout root, a title text view and a values
 * LinearLayout found by id. Callers either inflate the layout through an inflate method, which
 * ends in bind, or pass an already inflated view straight to bind. Bind looks up each child and
 * throws if one is absent, so a binding that is returned always has every field set.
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

public final class AccountTotalListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout values;

  private AccountTotalListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
      @NonNull LinearLayout values) {
    this.rootView = rootView;
    this.title = title;
    this.values = values;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountTotalListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params derived from a parent and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountTotalListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that suit it, while false keeps the
    // view detached so that attaching happens only below; attachToParent true needs a non-null
    // parent, because addView is called on it.
    View root = inflater.inflate(R.layout.basic__account_total_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountTotalListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id left set for the error below.
    int id;
    missingId: {
      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.values;
      LinearLayout values = rootView.findViewById(id);
      if (values == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException.
      return new AccountTotalListItemBinding((LinearLayout) rootView, title, values);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
