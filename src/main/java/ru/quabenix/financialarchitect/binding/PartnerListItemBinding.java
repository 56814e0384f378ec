/*
 * Gives typed access to a partner list row, a LinearLayout with name and state texts. The single
 * inflate needs a parent and an attach flag, then hands the root to bind, which returns a holder
 * only when both texts exist.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;

public final class PartnerListItemBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final TextView name;

  public final TextView state;

  private PartnerListItemBinding(LinearLayout rootView, TextView name, TextView state) {
    this.rootView = rootView;
    this.name = name;
    this.state = state;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PartnerListItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, only supplies layout parameters; the row is attached solely by the
    // addView below.
    View root = inflater.inflate(R.layout.partners__partner_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PartnerListItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = rootView.findViewById(id);
      if (state == null) {
        break missingId;
      }

      return new PartnerListItemBinding((LinearLayout) rootView, name, state);
    }
    // id holds name or state, whichever lookup came back null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
