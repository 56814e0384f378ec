/*
 * Binds the expense entry form, whose ScrollView root holds views found by id. These are an
 * account spinner, an amount editor with its unit text, a category spinner, a date editor and a
 * comment field, with TextInputLayout fields paired by name with account, amount and category.
 * Inflate builds the form and passes it to bind, and bind can also wrap a tree that was inflated
 * elsewhere. Bind checks the nine children in a fixed order and throws on the first missing one,
 * so a returned binding has all of its fields set.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.AmountEditView;
import ru.quabenix.financialarchitect.common.ui.widget.DateEditView;
import ru.quabenix.financialarchitect.newcore.modules.basic.account.ui.AccountSpinnerWidget;
import ru.quabenix.financialarchitect.ui.common.widget.spinner.CategorySpinnerWidget;

public final class ExpenseFormBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AccountSpinnerWidget account;

  @NonNull
  public final TextInputLayout accountLayout;

  @NonNull
  public final AmountEditView amount;

  @NonNull
  public final TextInputLayout amountLayout;

  @NonNull
  public final TextView amountUnit;

  @NonNull
  public final CategorySpinnerWidget category;

  @NonNull
  public final TextInputLayout categoryLayout;

  @NonNull
  public final EditText comment;

  @NonNull
  public final DateEditView date;

  private ExpenseFormBinding(@NonNull ScrollView rootView, @NonNull AccountSpinnerWidget account,
      @NonNull TextInputLayout accountLayout, @NonNull AmountEditView amount,
      @NonNull TextInputLayout amountLayout, @NonNull TextView amountUnit,
      @NonNull CategorySpinnerWidget category, @NonNull TextInputLayout categoryLayout,
      @NonNull EditText comment, @NonNull DateEditView date) {
    this.rootView = rootView;
    this.account = account;
    this.accountLayout = accountLayout;
    this.amount = amount;
    this.amountLayout = amountLayout;
    this.amountUnit = amountUnit;
    this.category = category;
    this.categoryLayout = categoryLayout;
    this.comment = comment;
    this.date = date;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpenseFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attaching, so the form's root keeps only the
    // layout params from its XML.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpenseFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching, while the parent, when given, still shapes the
    // root's layout params; this split lets the method attach once, below, and return the form's
    // own root.
    View root = inflater.inflate(R.layout.basic__expense_form, parent, false);
    // Attaching requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpenseFormBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id left set for the error below.
    int id;
    missingId: {
      // Order matters only for reporting: if both account and date were absent, the error would
      // name account, because its check comes first.
      id = R.id.account;
      AccountSpinnerWidget account = rootView.findViewById(id);
      if (account == null) {
        break missingId;
      }

      id = R.id.account_layout;
      TextInputLayout accountLayout = rootView.findViewById(id);
      if (accountLayout == null) {
        break missingId;
      }

      id = R.id.amount;
      AmountEditView amount = rootView.findViewById(id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.amount_layout;
      TextInputLayout amountLayout = rootView.findViewById(id);
      if (amountLayout == null) {
        break missingId;
      }

      id = R.id.amount_unit;
      TextView amountUnit = rootView.findViewById(id);
      if (amountUnit == null) {
        break missingId;
      }

      id = R.id.category;
      CategorySpinnerWidget category = rootView.findViewById(id);
      if (category == null) {
        break missingId;
      }

      id = R.id.category_layout;
      TextInputLayout categoryLayout = rootView.findViewById(id);
      if (categoryLayout == null) {
        break missingId;
      }

      id = R.id.comment;
      EditText comment = rootView.findViewById(id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.date;
      DateEditView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      // The root must be a ScrollView, or the cast throws a ClassCastException before any binding
      // exists.
      return new ExpenseFormBinding((ScrollView) rootView, account, accountLayout, amount,
          amountLayout, amountUnit, category, categoryLayout, comment, date);
    }
    // Id still holds the view whose lookup failed, so the message names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
