/*
 * Inflates or wraps the notifications__account_recognition_rule_form layout and exposes its six
 * child views as final fields, with the LinearLayout root returned by getRoot. Both inflate
 * overloads end in bind, which looks up each child by id in a fixed order. bind builds the object
 * only when all six are found, so callers get either a fully populated binding or a
 * NullPointerException naming the first absent id.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.EditView;
import ru.quabenix.financialarchitect.newcore.modules.basic.account.ui.AccountSpinnerWidget;

public final class AccountRecognitionRuleFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AccountSpinnerWidget account;

  @NonNull
  public final TextInputLayout accountLayout;

  @NonNull
  public final TableRow accountRow;

  @NonNull
  public final EditView name;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final CheckBox skip;

  private AccountRecognitionRuleFormBinding(@NonNull LinearLayout rootView,
      @NonNull AccountSpinnerWidget account, @NonNull TextInputLayout accountLayout,
      @NonNull TableRow accountRow, @NonNull EditView name, @NonNull TextInputLayout nameLayout,
      @NonNull CheckBox skip) {
    this.rootView = rootView;
    this.account = account;
    this.accountLayout = accountLayout;
    this.accountRow = accountRow;
    this.name = name;
    this.nameLayout = nameLayout;
    this.skip = skip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountRecognitionRuleFormBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching leaves the root detached and without layout params from any
    // container, so the caller must add it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountRecognitionRuleFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with attachToRoot false and added by hand afterwards, because
    // LayoutInflater returns the parent instead of the layout's own root when attaching, and bind
    // needs that root.
    View root = inflater.inflate(R.layout.notifications__account_recognition_rule_form, parent, false);
    // Passing true here requires a non-null parent, otherwise addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountRecognitionRuleFormBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    // Lookups run in field order, so the reported id is the earliest absent one: with both name
    // and skip missing, the message names name.
    missingId: {
      id = R.id.account;
      AccountSpinnerWidget account = rootView.findViewById(id);
      if (account == null) {
        break missingId;
      }

      id = R.id.accountLayout;
      TextInputLayout accountLayout = rootView.findViewById(id);
      if (accountLayout == null) {
        break missingId;
      }

      id = R.id.accountRow;
      TableRow accountRow = rootView.findViewById(id);
      if (accountRow == null) {
        break missingId;
      }

      id = R.id.name;
      EditView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = rootView.findViewById(id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.skip;
      CheckBox skip = rootView.findViewById(id);
      if (skip == null) {
        break missingId;
      }

      return new AccountRecognitionRuleFormBinding((LinearLayout) rootView, account, accountLayout,
          accountRow, name, nameLayout, skip);
    }
    // Only reached through a break, so id still holds the lookup that returned null;
    // getResourceName turns it into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
