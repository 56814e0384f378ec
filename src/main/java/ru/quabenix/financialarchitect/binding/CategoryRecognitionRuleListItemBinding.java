/*
 * Wraps the notifications__category_recognition_rule_list_item layout, a LinearLayout with two
 * TextViews, category and name. inflate always passes the new root to bind. bind returns a binding
 * only when both children exist, and otherwise throws a NullPointerException with the missing id's
 * resource name.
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

public final class CategoryRecognitionRuleListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView category;

  @NonNull
  public final TextView name;

  private CategoryRecognitionRuleListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView category, @NonNull TextView name) {
    this.rootView = rootView;
    this.category = category;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryRecognitionRuleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without receiving the child, so the row can be inflated
    // for a list and attached later.
    View root = inflater.inflate(R.layout.notifications__category_recognition_rule_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryRecognitionRuleListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    // category is checked before name, so when both are absent the message names category.
    missingId: {
      id = R.id.category;
      TextView category = rootView.findViewById(id);
      if (category == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new CategoryRecognitionRuleListItemBinding((LinearLayout) rootView, category, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
