/*
 * Inflates or wraps the debts__credit_form layout and exposes its nineteen child views under a
 * ScrollView root: date, amount, currency and text inputs, most of them paired with a
 * TextInputLayout. Both inflate overloads end in bind, which checks each id in field order and
 * builds the object only after every lookup succeeds. A missing view raises a NullPointerException
 * naming the first absent id, so a returned binding never has a null field. Callers read and write
 * the form through the public fields and add getRoot to the screen.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.AmountEditView;
import ru.quabenix.financialarchitect.common.ui.widget.DateEditView;
import ru.quabenix.financialarchitect.common.ui.widget.EditView;
import ru.quabenix.financialarchitect.ui.common.widget.spinner.CurrencySpinnerWidget;

/**
 * Instances exist only through bind, so every field refers to a view inside the same root and
 * stays fixed for the binding's lifetime.
 */
public final class CreditFormBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final DateEditView closeDate;

  @NonNull
  public final TextInputLayout closeDateLayout;

  /**
   * creditCost is the one amount input with no TextInputLayout field of its own; every other
   * amount, date, currency and title input here has a matching layout field.
   */
  @NonNull
  public final AmountEditView creditCost;

  @NonNull
  public final AmountEditView creditSum;

  @NonNull
  public final TextInputLayout creditSumLayout;

  @NonNull
  public final CurrencySpinnerWidget currency;

  @NonNull
  public final TextInputLayout currencyLayout;

  @NonNull
  public final AmountEditView debtRemain;

  @NonNull
  public final TextInputLayout debtRemainLayout;

  @NonNull
  public final AmountEditView debtSum;

  @NonNull
  public final TextInputLayout debtSumLayout;

  @NonNull
  public final AmountEditView monthlyPayment;

  @NonNull
  public final TextInputLayout monthlyPaymentLayout;

  @NonNull
  public final DateEditView openDate;

  @NonNull
  public final TextInputLayout openDateLayout;

  @NonNull
  public final AmountEditView paidSum;

  @NonNull
  public final TextInputLayout paidSumLayout;

  @NonNull
  public final EditView title;

  @NonNull
  public final TextInputLayout titleLayout;

  /**
   * Private, so the non-null fields can only come from bind's checked lookups.
   */
  private CreditFormBinding(@NonNull ScrollView rootView, @NonNull DateEditView closeDate,
      @NonNull TextInputLayout closeDateLayout, @NonNull AmountEditView creditCost,
      @NonNull AmountEditView creditSum, @NonNull TextInputLayout creditSumLayout,
      @NonNull CurrencySpinnerWidget currency, @NonNull TextInputLayout currencyLayout,
      @NonNull AmountEditView debtRemain, @NonNull TextInputLayout debtRemainLayout,
      @NonNull AmountEditView debtSum, @NonNull TextInputLayout debtSumLayout,
      @NonNull AmountEditView monthlyPayment, @NonNull TextInputLayout monthlyPaymentLayout,
      @NonNull DateEditView openDate, @NonNull TextInputLayout openDateLayout,
      @NonNull AmountEditView paidSum, @NonNull TextInputLayout paidSumLayout,
      @NonNull EditView title, @NonNull TextInputLayout titleLayout) {
    this.rootView = rootView;
    this.closeDate = closeDate;
    this.closeDateLayout = closeDateLayout;
    this.creditCost = creditCost;
    this.creditSum = creditSum;
    this.creditSumLayout = creditSumLayout;
    this.currency = currency;
    this.currencyLayout = currencyLayout;
    this.debtRemain = debtRemain;
    this.debtRemainLayout = debtRemainLayout;
    this.debtSum = debtSum;
    this.debtSumLayout = debtSumLayout;
    this.monthlyPayment = monthlyPayment;
    this.monthlyPaymentLayout = monthlyPaymentLayout;
    this.openDate = openDate;
    this.openDateLayout = openDateLayout;
    this.paidSum = paidSum;
    this.paidSumLayout = paidSumLayout;
    this.title = title;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CreditFormBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the ScrollView root gets default layout params and is left detached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreditFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so this returns the ScrollView itself rather than the parent, which
    // bind needs.
    View root = inflater.inflate(R.layout.debts__credit_form, parent, false);
    // When attaching, parent must be non-null or addView fails on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreditFormBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    // Nineteen lookups run in field order; the first failure breaks out, so if close_date_layout
    // and title are both absent the message names close_date_layout.
    missingId: {
      id = R.id.close_date;
      DateEditView closeDate = rootView.findViewById(id);
      if (closeDate == null) {
        break missingId;
      }

      id = R.id.close_date_layout;
      TextInputLayout closeDateLayout = rootView.findViewById(id);
      if (closeDateLayout == null) {
        break missingId;
      }

      id = R.id.credit_cost;
      AmountEditView creditCost = rootView.findViewById(id);
      if (creditCost == null) {
        break missingId;
      }

      id = R.id.credit_sum;
      AmountEditView creditSum = rootView.findViewById(id);
      if (creditSum == null) {
        break missingId;
      }

      id = R.id.credit_sum_layout;
      TextInputLayout creditSumLayout = rootView.findViewById(id);
      if (creditSumLayout == null) {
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

      id = R.id.debt_remain;
      AmountEditView debtRemain = rootView.findViewById(id);
      if (debtRemain == null) {
        break missingId;
      }

      id = R.id.debt_remain_layout;
      TextInputLayout debtRemainLayout = rootView.findViewById(id);
      if (debtRemainLayout == null) {
        break missingId;
      }

      // This id and debtSumLayout use camelCase while neighbouring ids use underscores, and the
      // layout must declare exactly these names or the lookup returns null.
      id = R.id.debtSum;
      AmountEditView debtSum = rootView.findViewById(id);
      if (debtSum == null) {
        break missingId;
      }

      id = R.id.debtSumLayout;
      TextInputLayout debtSumLayout = rootView.findViewById(id);
      if (debtSumLayout == null) {
        break missingId;
      }

      id = R.id.monthly_payment;
      AmountEditView monthlyPayment = rootView.findViewById(id);
      if (monthlyPayment == null) {
        break missingId;
      }

      id = R.id.monthly_payment_layout;
      TextInputLayout monthlyPaymentLayout = rootView.findViewById(id);
      if (monthlyPaymentLayout == null) {
        break missingId;
      }

      // openDate is camelCase but its layout is open_date_layout; both spellings must match the
      // layout file exactly.
      id = R.id.openDate;
      DateEditView openDate = rootView.findViewById(id);
      if (openDate == null) {
        break missingId;
      }

      id = R.id.open_date_layout;
      TextInputLayout openDateLayout = rootView.findViewById(id);
      if (openDateLayout == null) {
        break missingId;
      }

      id = R.id.paid_sum;
      AmountEditView paidSum = rootView.findViewById(id);
      if (paidSum == null) {
        break missingId;
      }

      id = R.id.paid_sum_layout;
      TextInputLayout paidSumLayout = rootView.findViewById(id);
      if (paidSumLayout == null) {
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

      // The cast requires the bound view to be a ScrollView; binding a view of another type throws
      // ClassCastException after all nineteen children were found.
      return new CreditFormBinding((ScrollView) rootView, closeDate, closeDateLayout, creditCost,
          creditSum, creditSumLayout, currency, currencyLayout, debtRemain, debtRemainLayout,
          debtSum, debtSumLayout, monthlyPayment, monthlyPaymentLayout, openDate, openDateLayout,
          paidSum, paidSumLayout, title, titleLayout);
    }
    // Reached only via a break, with id still set to the failed lookup; getResourceName turns it
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
