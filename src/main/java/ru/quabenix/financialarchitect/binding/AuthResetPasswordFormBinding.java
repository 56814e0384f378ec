/*
 * Gives typed access to the reset-password form, a TableLayout with an email field, its input
 * wrapper and a reset button. inflate builds the layout and hands its root to bind, which finds
 * each child once and keeps it in a final field. bind can also be called on a root inflated
 * elsewhere.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.PaintedButton;
import ru.quabenix.financialarchitect.common.ui.widget.RegExEditView;

public final class AuthResetPasswordFormBinding implements ViewBinding {

  private final TableLayout rootView;

  public final RegExEditView email;

  public final TextInputLayout emailLayout;

  public final PaintedButton resetPasswordButton;

  private AuthResetPasswordFormBinding(TableLayout rootView, RegExEditView email,
      TextInputLayout emailLayout, PaintedButton resetPasswordButton) {
    this.rootView = rootView;
    this.email = email;
    this.emailLayout = emailLayout;
    this.resetPasswordButton = resetPasswordButton;
  }

  @Override
  public TableLayout getRoot() {
    return rootView;
  }

  public static AuthResetPasswordFormBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AuthResetPasswordFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false lets a non-null parent supply layout parameters while
    // still returning this layout's own root. Attaching happens only through addView, so passing
    // true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.auth__reset_password_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AuthResetPasswordFormBinding bind(View rootView) {
    int id;
    // A break leaves id on the first view not found; for example, a missing email_layout yields a
    // message ending in that view's resource name.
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

      id = R.id.reset_password_btn;
      PaintedButton resetPasswordButton = rootView.findViewById(id);
      if (resetPasswordButton == null) {
        break missingId;
      }

      return new AuthResetPasswordFormBinding((TableLayout) rootView, email, emailLayout,
          resetPasswordButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
