/*
 * Gives typed access to the sign-up form, a TableLayout with email, password and confirmation
 * fields, their three input wrappers and a sign-up button. inflate builds the layout and passes
 * its root to bind, which resolves the seven children in a fixed order. The holder is created only
 * when all seven exist, so its fields are never null; otherwise bind throws naming the first
 * missing ID.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.EditView;
import ru.quabenix.financialarchitect.common.ui.widget.PaintedButton;
import ru.quabenix.financialarchitect.common.ui.widget.RegExEditView;

public final class SignUpFormBinding implements ViewBinding {

  private final TableLayout rootView;

  public final RegExEditView email;

  /**
   * Password is a RegExEditView like email, while its confirmation is a plain EditView.
   */
  public final RegExEditView password;

  public final EditView passwordConfirm;

  public final TextInputLayout passwordConfirmLayout;

  public final PaintedButton signUp;

  public final TextInputLayout signUpEmailLayout;

  public final TextInputLayout signUpPasswordLayout;

  private SignUpFormBinding(TableLayout rootView, RegExEditView email, RegExEditView password,
      EditView passwordConfirm, TextInputLayout passwordConfirmLayout, PaintedButton signUp,
      TextInputLayout signUpEmailLayout, TextInputLayout signUpPasswordLayout) {
    this.rootView = rootView;
    this.email = email;
    this.password = password;
    this.passwordConfirm = passwordConfirm;
    this.passwordConfirmLayout = passwordConfirmLayout;
    this.signUp = signUp;
    this.signUpEmailLayout = signUpEmailLayout;
    this.signUpPasswordLayout = signUpPasswordLayout;
  }

  @Override
  public TableLayout getRoot() {
    return rootView;
  }

  public static SignUpFormBinding inflate(LayoutInflater inflater) {
    // Without a parent the form is inflated standalone; the caller attaches it and supplies layout
    // parameters.
    return inflate(inflater, null, false);
  }

  public static SignUpFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told not to attach, so the returned view is the form's own TableLayout.
    // Asking to attach with a null parent would throw NullPointerException at addView.
    View root = inflater.inflate(R.layout.auth__sign_up_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SignUpFormBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.email;
      RegExEditView email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.password;
      RegExEditView password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      // Checked after password. For example, if password_confirm and sign_up are both absent, id
      // still holds password_confirm when the block is left, and that is the name reported.
      id = R.id.password_confirm;
      EditView passwordConfirm = rootView.findViewById(id);
      if (passwordConfirm == null) {
        break missingId;
      }

      id = R.id.password_confirm_layout;
      TextInputLayout passwordConfirmLayout = rootView.findViewById(id);
      if (passwordConfirmLayout == null) {
        break missingId;
      }

      id = R.id.sign_up;
      PaintedButton signUp = rootView.findViewById(id);
      if (signUp == null) {
        break missingId;
      }

      id = R.id.sign_up_email_layout;
      TextInputLayout signUpEmailLayout = rootView.findViewById(id);
      if (signUpEmailLayout == null) {
        break missingId;
      }

      id = R.id.sign_up_password_layout;
      TextInputLayout signUpPasswordLayout = rootView.findViewById(id);
      if (signUpPasswordLayout == null) {
        break missingId;
      }

      return new SignUpFormBinding((TableLayout) rootView, email, password, passwordConfirm,
          passwordConfirmLayout, signUp, signUpEmailLayout, signUpPasswordLayout);
    }
    // getResourceName turns the failed ID into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
