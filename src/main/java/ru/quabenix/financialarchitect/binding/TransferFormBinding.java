/*
 * Binds the transfer form, a ScrollView root with a comment field, a date editor and two mirrored
 * groups of views. The from side has an account spinner, an amount editor, unit text and two
 * TextInputLayout fields. The to side has the same set plus toAmountRow, a TableRow that holds the
 * to-amount views as one row. Inflate builds the tree and passes it to bind. Bind checks all
 * thirteen children in declaration order and throws on the first one missing.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.AmountEditView;
import ru.quabenix.financialarchitect.common.ui.widget.DateEditView;
import ru.quabenix.financialarchitect.newcore.modules.basic.account.ui.AccountSpinnerWidget;

public final class TransferFormBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText comment;

  @NonNull
  public final DateEditView date;

  @NonNull
  public final AccountSpinnerWidget fromAccount;

  @NonNull
  public final TextInputLayout fromAccountLayout;

  @NonNull
  public final AmountEditView fromAmount;

  @NonNull
  public final TextInputLayout fromAmountLayout;

  @NonNull
  public final TextView fromAmountUnit;

  @NonNull
  public final AccountSpinnerWidget toAccount;

  @NonNull
  public final TextInputLayout toAccountLayout;

  @NonNull
  public final AmountEditView toAmount;

  @NonNull
  public final TextInputLayout toAmountLayout;

  @NonNull
  public final TableRow toAmountRow;

  @NonNull
  public final TextView toAmountUnit;

  private TransferFormBinding(@NonNull ScrollView rootView, @NonNull EditText comment,
      @NonNull DateEditView date, @NonNull AccountSpinnerWidget fromAccount,
      @NonNull TextInputLayout fromAccountLayout, @NonNull AmountEditView fromAmount,
      @NonNull TextInputLayout fromAmountLayout, @NonNull TextView fromAmountUnit,
      @NonNull AccountSpinnerWidget toAccount, @NonNull TextInputLayout toAccountLayout,
      @NonNull AmountEditView toAmount, @NonNull TextInputLayout toAmountLayout,
      @NonNull TableRow toAmountRow, @NonNull TextView toAmountUnit) {
    this.rootView = rootView;
    this.comment = comment;
    this.date = date;
    this.fromAccount = fromAccount;
    this.fromAccountLayout = fromAccountLayout;
    this.fromAmount = fromAmount;
    this.fromAmountLayout = fromAmountLayout;
    this.fromAmountUnit = fromAmountUnit;
    this.toAccount = toAccount;
    this.toAccountLayout = toAccountLayout;
    this.toAmount = toAmount;
    this.toAmountLayout = toAmountLayout;
    this.toAmountRow = toAmountRow;
    this.toAmountUnit = toAmountUnit;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TransferFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent gives a detached ScrollView root that the caller must attach
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransferFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false gives parent-fitted layout params without attaching, so the
    // single addView below is the only attach and the returned root is the form itself.
    View root = inflater.inflate(R.layout.basic__transfer_form, parent, false);
    // When this is true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransferFormBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id left set for the error below.
    int id;
    missingId: {
      // Checks start with comment and date, then cover the from group before the to group, so a
      // form missing views on both sides reports a from id first.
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

      id = R.id.from_account;
      AccountSpinnerWidget fromAccount = rootView.findViewById(id);
      if (fromAccount == null) {
        break missingId;
      }

      id = R.id.from_account_layout;
      TextInputLayout fromAccountLayout = rootView.findViewById(id);
      if (fromAccountLayout == null) {
        break missingId;
      }

      id = R.id.from_amount;
      AmountEditView fromAmount = rootView.findViewById(id);
      if (fromAmount == null) {
        break missingId;
      }

      id = R.id.from_amount_layout;
      TextInputLayout fromAmountLayout = rootView.findViewById(id);
      if (fromAmountLayout == null) {
        break missingId;
      }

      id = R.id.from_amount_unit;
      TextView fromAmountUnit = rootView.findViewById(id);
      if (fromAmountUnit == null) {
        break missingId;
      }

      id = R.id.to_account;
      AccountSpinnerWidget toAccount = rootView.findViewById(id);
      if (toAccount == null) {
        break missingId;
      }

      id = R.id.to_account_layout;
      TextInputLayout toAccountLayout = rootView.findViewById(id);
      if (toAccountLayout == null) {
        break missingId;
      }

      id = R.id.to_amount;
      AmountEditView toAmount = rootView.findViewById(id);
      if (toAmount == null) {
        break missingId;
      }

      id = R.id.to_amount_layout;
      TextInputLayout toAmountLayout = rootView.findViewById(id);
      if (toAmountLayout == null) {
        break missingId;
      }

      // The row itself is bound as well as its contents, so code can act on the to-amount line as
      // one unit through this TableRow.
      id = R.id.to_amount_row;
      TableRow toAmountRow = rootView.findViewById(id);
      if (toAmountRow == null) {
        break missingId;
      }

      id = R.id.to_amount_unit;
      TextView toAmountUnit = rootView.findViewById(id);
      if (toAmountUnit == null) {
        break missingId;
      }

      // Only reached once all thirteen lookups return views; the ScrollView cast throws if the
      // layout's root is of another type.
      return new TransferFormBinding((ScrollView) rootView, comment, date, fromAccount,
          fromAccountLayout, fromAmount, fromAmountLayout, fromAmountUnit, toAccount,
          toAccountLayout, toAmount, toAmountLayout, toAmountRow, toAmountUnit);
    }
    // The message names the resource of the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
