/*
 * Gives typed access to the account edit form, a ScrollView holding balance, title, currency and
 * type inputs, a closed checkbox and two text-input wrappers. inflate turns the layout into views
 * and passes the root to bind. bind looks up the seven children in a fixed order and builds the
 * holder only when every one exists, so no field is ever null.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.AmountEditView;
import ru.quabenix.financialarchitect.common.ui.widget.EditView;
import ru.quabenix.financialarchitect.ui.common.widget.spinner.CurrencySpinnerWidget;

public final class BasicAccountFormBinding implements ViewBinding {

  private final ScrollView rootView;

  public final AmountEditView balance;

  public final CheckBox closed;

  public final CurrencySpinnerWidget currency;

  public final TextInputLayout currencyLayout;

  public final EditView title;

  public final TextInputLayout titleLayout;

  public final Spinner type;

  private BasicAccountFormBinding(ScrollView rootView, AmountEditView balance, CheckBox closed,
      CurrencySpinnerWidget currency, TextInputLayout currencyLayout, EditView title,
      TextInputLayout titleLayout, Spinner type) {
    this.rootView = rootView;
    this.balance = balance;
    this.closed = closed;
    this.currency = currency;
    this.currencyLayout = currencyLayout;
    this.title = title;
    this.titleLayout = titleLayout;
    this.type = type;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static BasicAccountFormBinding inflate(LayoutInflater inflater) {
    // A null parent with false means no layout parameters come from a container and nothing is
    // attached; the caller places the root itself.
    return inflate(inflater, null, false);
  }

  public static BasicAccountFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches here; attaching is a separate addView step, so the returned root
    // is the form itself rather than the parent.
    View root = inflater.inflate(R.layout.basic__account_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches the root and its descendants, and each result is assigned to the
   * declared widget type. A view of another class under the same ID therefore throws
   * ClassCastException rather than yielding null.
   */
  public static BasicAccountFormBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.balance;
      AmountEditView balance = rootView.findViewById(id);
      if (balance == null) {
        break missingId;
      }

      id = R.id.closed;
      CheckBox closed = rootView.findViewById(id);
      if (closed == null) {
        break missingId;
      }

      id = R.id.currency;
      CurrencySpinnerWidget currency = rootView.findViewById(id);
      if (currency == null) {
        break missingId;
      }

      id = R.id.currency_layout;
      TextInputLayout currencyLayout = rootView.findViewById(id);
      if (currencyLayout == null) {
        break missingId;
      }

      id = R.id.title;
      EditView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_layout;
      TextInputLayout titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.type;
      Spinner type = rootView.findViewById(id);
      if (type == null) {
        break missingId;
      }

      return new BasicAccountFormBinding((ScrollView) rootView, balance, closed, currency,
          currencyLayout, title, titleLayout, type);
    }
    // Reached only through a break; id then holds the ID whose lookup failed, and getResourceName
    // turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
