/*
 * Gives typed access to one row of an account list, a LinearLayout with title and balance texts
 * and a handle image. Only the three-argument inflate is offered, so a caller must name a parent
 * and whether to attach. bind then resolves the three children and fails fast if any is absent.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;

public final class BasicAccountListItemBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final TextView balance;

  public final ImageView handle;

  public final TextView title;

  private BasicAccountListItemBinding(LinearLayout rootView, TextView balance,
      ImageView handle, TextView title) {
    this.rootView = rootView;
    this.balance = balance;
    this.handle = handle;
    this.title = title;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static BasicAccountListItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the parent's layout parameters on the row while returning the row
    // itself; a true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.basic__account_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BasicAccountListItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.balance;
      TextView balance = rootView.findViewById(id);
      if (balance == null) {
        break missingId;
      }

      id = R.id.handle;
      ImageView handle = rootView.findViewById(id);
      if (handle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Reached only when balance, handle and title were all found; the root must be a
      // LinearLayout or the cast fails.
      return new BasicAccountListItemBinding((LinearLayout) rootView, balance, handle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
