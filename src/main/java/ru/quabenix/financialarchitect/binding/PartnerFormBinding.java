/*
 * Binds the fields of a partner form whose root is a TableLayout: an email input of type
 * RegExEditView, its TextInputLayout wrapper, a name field and a state text. The one-argument
 * inflate gives a detached form by delegating with no parent. The three-argument inflate inflates
 * the layout and hands the root to bind, which looks up each view by id in order and throws,
 * naming the first missing id, if any is absent.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.RegExEditView;

public final class PartnerFormBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final RegExEditView email;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final EditText name;

  @NonNull
  public final TextView state;

  private PartnerFormBinding(@NonNull TableLayout rootView, @NonNull RegExEditView email,
      @NonNull TextInputLayout emailLayout, @NonNull EditText name, @NonNull TextView state) {
    this.rootView = rootView;
    this.email = email;
    this.emailLayout = emailLayout;
    this.name = name;
    this.state = state;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartnerFormBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no layout params to apply, so the caller supplies them
    // when adding the root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartnerFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.partners__partner_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartnerFormBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported by name.
    int id;
    // Each break skips the constructor call and falls through to the throw, with id still naming
    // the view that was not found. The root cast requires the layout root to be a TableLayout.
    missingId: {
      id = R.id.email;
      RegExEditView email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_layout;
      TextInputLayout emailLayout = rootView.findViewById(id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.name;
      EditText name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = rootView.findViewById(id);
      if (state == null) {
        break missingId;
      }

      return new PartnerFormBinding((TableLayout) rootView, email, emailLayout, name, state);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
