/*
 * Inflates or wraps the debts__credit_card_total_list_item layout and exposes its title TextView
 * and values LinearLayout under a LinearLayout root. Both inflate overloads feed bind, which
 * resolves the two children by id and throws a NullPointerException naming the first one not
 * found. The values field is a container, not text, so callers add their own child views to it.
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

public final class CreditCardTotalListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout values;

  private CreditCardTotalListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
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
  public static CreditCardTotalListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root is returned detached with default layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreditCardTotalListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; attaching is a separate step.
    View root = inflater.inflate(R.layout.debts__credit_card_total_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreditCardTotalListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    // title is checked first, so a layout lacking both reports title.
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

      return new CreditCardTotalListItemBinding((LinearLayout) rootView, title, values);
    }
    // id is the lookup that returned null when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
