/*
 * Wraps the notifications__account_recognition_rule_list_item layout, a LinearLayout holding two
 * TextViews, account and name. inflate always routes through bind, which fails with a
 * NullPointerException naming the first id not found, so a returned binding has both fields set.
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

public final class AccountRecognitionRuleListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView account;

  @NonNull
  public final TextView name;

  private AccountRecognitionRuleListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView account, @NonNull TextView name) {
    this.rootView = rootView;
    this.account = account;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountRecognitionRuleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the row the parent's layout params
    // while letting the caller, often a list adapter, decide when to add it.
    View root = inflater.inflate(R.layout.notifications__account_recognition_rule_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountRecognitionRuleListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.account;
      TextView account = rootView.findViewById(id);
      if (account == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, otherwise this cast throws even though both
      // children were found.
      return new AccountRecognitionRuleListItemBinding((LinearLayout) rootView, account, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
