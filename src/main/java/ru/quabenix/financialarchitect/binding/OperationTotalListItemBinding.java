/*
 * Holds typed references into a totals row, a LinearLayout with a title text and a values
 * container. inflate builds the row and passes it to bind, which finds both children before
 * constructing the holder and otherwise throws naming the missing ID.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;

public final class OperationTotalListItemBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final TextView title;

  /**
   * Typed as a LinearLayout, so callers get a container they can add child views to rather than a
   * single text.
   */
  public final LinearLayout values;

  private OperationTotalListItemBinding(LinearLayout rootView, TextView title,
      LinearLayout values) {
    this.rootView = rootView;
    this.title = title;
    this.values = values;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static OperationTotalListItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OperationTotalListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.all_operation_total_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OperationTotalListItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Checked after title; if both are missing, the message names title, the first lookup that
      // failed.
      id = R.id.values;
      LinearLayout values = rootView.findViewById(id);
      if (values == null) {
        break missingId;
      }

      return new OperationTotalListItemBinding((LinearLayout) rootView, title, values);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
