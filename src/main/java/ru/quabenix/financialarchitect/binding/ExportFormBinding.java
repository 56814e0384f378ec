/*
 * Inflates or wraps the export_form layout and exposes its seven child views under a ScrollView
 * root: an AccountSpinnerWidget, two plain Spinners, encoding and type, and two DateEditViews,
 * each with a TextInputLayout. Both inflate overloads end in bind, which resolves every child by
 * id in field order. The object is built only once all seven are found; otherwise bind throws a
 * NullPointerException naming the first absent id. Callers read the chosen account, dates and
 * spinner selections through the public fields.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.DateEditView;
import ru.quabenix.financialarchitect.newcore.modules.basic.account.ui.AccountSpinnerWidget;

public final class ExportFormBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AccountSpinnerWidget account;

  @NonNull
  public final Spinner encoding;

  @NonNull
  public final DateEditView endDate;

  @NonNull
  public final TextInputLayout endDateLayout;

  @NonNull
  public final DateEditView startDate;

  @NonNull
  public final TextInputLayout startDateLayout;

  @NonNull
  public final Spinner type;

  private ExportFormBinding(@NonNull ScrollView rootView, @NonNull AccountSpinnerWidget account,
      @NonNull Spinner encoding, @NonNull DateEditView endDate,
      @NonNull TextInputLayout endDateLayout, @NonNull DateEditView startDate,
      @NonNull TextInputLayout startDateLayout, @NonNull Spinner type) {
    this.rootView = rootView;
    this.account = account;
    this.encoding = encoding;
    this.endDate = endDate;
    this.endDateLayout = endDateLayout;
    this.startDate = startDate;
    this.startDateLayout = startDateLayout;
    this.type = type;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExportFormBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the ScrollView root comes back detached with default layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExportFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the ScrollView root is returned, not the parent.
    View root = inflater.inflate(R.layout.export_form, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExportFormBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set.
    int id;
    // The order is account, encoding, end_date, end_date_layout, start_date, start_date_layout,
    // type; with both encoding and type missing, the message names encoding.
    missingId: {
      id = R.id.account;
      AccountSpinnerWidget account = rootView.findViewById(id);
      if (account == null) {
        break missingId;
      }

      id = R.id.encoding;
      Spinner encoding = rootView.findViewById(id);
      if (encoding == null) {
        break missingId;
      }

      id = R.id.end_date;
      DateEditView endDate = rootView.findViewById(id);
      if (endDate == null) {
        break missingId;
      }

      id = R.id.end_date_layout;
      TextInputLayout endDateLayout = rootView.findViewById(id);
      if (endDateLayout == null) {
        break missingId;
      }

      id = R.id.start_date;
      DateEditView startDate = rootView.findViewById(id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.start_date_layout;
      TextInputLayout startDateLayout = rootView.findViewById(id);
      if (startDateLayout == null) {
        break missingId;
      }

      id = R.id.type;
      Spinner type = rootView.findViewById(id);
      if (type == null) {
        break missingId;
      }

      // rootView must be a ScrollView, otherwise this cast throws even after all seven lookups
      // succeeded.
      return new ExportFormBinding((ScrollView) rootView, account, encoding, endDate, endDateLayout,
          startDate, startDateLayout, type);
    }
    // id still holds the lookup that returned null, since the block is left only by a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
