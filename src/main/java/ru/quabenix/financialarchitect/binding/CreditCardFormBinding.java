package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.AmountEditView;
import ru.quabenix.financialarchitect.common.ui.widget.EditView;
import ru.quabenix.financialarchitect.ui.common.widget.spinner.CurrencySpinnerWidget;

public final class CreditCardFormBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AmountEditView arrears;

  @NonNull
  public final CheckBox closed;

  @NonNull
  public final CurrencySpinnerWidget currency;

  @NonNull
  public final TextInputLayout currencyLayout;

  @NonNull
  public final AmountEditView limit;

  @NonNull
  public final TextInputLayout limitLayout;

  @NonNull
  public final AmountEditView restOfLimit;

  @NonNull
  public final EditView title;

  @NonNull
  public final TextInputLayout titleLayout;

  private CreditCardFormBinding(@NonNull ScrollView rootView, @NonNull AmountEditView arrears,
      @NonNull CheckBox closed, @NonNull CurrencySpinnerWidget currency,
      @NonNull TextInputLayout currencyLayout, @NonNull AmountEditView limit,
      @NonNull TextInputLayout limitLayout, @NonNull AmountEditView restOfLimit,
      @NonNull EditView title, @NonNull TextInputLayout titleLayout) {
    this.rootView = rootView;
    this.arrears = arrears;
    this.closed = closed;
    this.currency = currency;
    this.currencyLayout = currencyLayout;
    this.limit = limit;
    this.limitLayout = limitLayout;
    this.restOfLimit = restOfLimit;
    this.title = title;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CreditCardFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with a null parent means the root's layout params come only from its own XML, and
    // the caller is left to attach the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreditCardFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to derive layout params, since false stops the inflater from
    // attaching; attaching, when requested, is done by the addView call below, and that call needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.debts__credit_card_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreditCardFormBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id left set for the error below.
    int id;
    missingId: {
      // Lookups run from arrears to titleLayout in this order, so when several views are absent
      // only the first one met is reported; reordering these blocks changes which id the error
      // names.
      id = R.id.arrears;
      AmountEditView arrears = rootView.findViewById(id);
      if (arrears == null) {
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

      id = R.id.limit;
      AmountEditView limit = rootView.findViewById(id);
      if (limit == null) {
        break missingId;
      }

      id = R.id.limit_layout;
      TextInputLayout limitLayout = rootView.findViewById(id);
      if (limitLayout == null) {
        break missingId;
      }

      id = R.id.rest_of_limit;
      AmountEditView restOfLimit = rootView.findViewById(id);
      if (restOfLimit == null) {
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

      // Casting here requires the layout's root element to be a ScrollView; a view tree with any
      // other root type makes bind throw a ClassCastException instead of the missing-view error.
      return new CreditCardFormBinding((ScrollView) rootView, arrears, closed, currency,
          currencyLayout, limit, limitLayout, restOfLimit, title, titleLayout);
    }
    // Reached only through a break, with id holding the view that was not found; getResourceName
    // turns that id into its qualified resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
