/*
 * Gives typed access to the sign-in form, a TableLayout holding email and password fields with
 * their input wrappers, a reset-password link and a sign-in button. inflate builds the layout and
 * hands it to bind, which resolves six children in a fixed order and constructs the holder only if
 * all exist. Callers then use the public fields directly, and nothing is looked up again.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.EditView;
import ru.quabenix.financialarchitect.common.ui.widget.PaintedButton;
import ru.quabenix.financialarchitect.common.ui.widget.RegExEditView;

public final class SignInFormBinding implements ViewBinding {

  private final TableLayout rootView;

  /**
   * Typed as RegExEditView, while password below is a plain EditView, so the two fields are
   * matched to different widget classes.
   */
  public final RegExEditView email;

  public final EditView password;

  public final TextView resetPasswordLink;

  public final PaintedButton signIn;

  public final TextInputLayout signInEmailLayout;

  public final TextInputLayout signInPasswordLayout;

  private SignInFormBinding(TableLayout rootView, RegExEditView email, EditView password,
      TextView resetPasswordLink, PaintedButton signIn, TextInputLayout signInEmailLayout,
      TextInputLayout signInPasswordLayout) {
    this.rootView = rootView;
    this.email = email;
    this.password = password;
    this.resetPasswordLink = resetPasswordLink;
    this.signIn = signIn;
    this.signInEmailLayout = signInEmailLayout;
    this.signInPasswordLayout = signInPasswordLayout;
  }

  @Override
  public TableLayout getRoot() {
    return rootView;
  }

  public static SignInFormBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SignInFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false keeps the form from being attached during inflation, so the returned root is the table
    // rather than the parent; attaching follows through addView.
    View root = inflater.inflate(R.layout.auth__sign_in_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The six lookups run in field order, and if several views are missing only the first is
   * reported. For example, with password and sign_in both gone, the message names password.
   */
  public static SignInFormBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.email;
      RegExEditView email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.password;
      EditView password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.reset_password_link;
      TextView resetPasswordLink = rootView.findViewById(id);
      if (resetPasswordLink == null) {
        break missingId;
      }

      id = R.id.sign_in;
      PaintedButton signIn = rootView.findViewById(id);
      if (signIn == null) {
        break missingId;
      }

      id = R.id.sign_in_email_layout;
      TextInputLayout signInEmailLayout = rootView.findViewById(id);
      if (signInEmailLayout == null) {
        break missingId;
      }

      id = R.id.sign_in_password_layout;
      TextInputLayout signInPasswordLayout = rootView.findViewById(id);
      if (signInPasswordLayout == null) {
        break missingId;
      }

      // Every lookup succeeded; the cast fails with ClassCastException if the root is not a
      // TableLayout.
      return new SignInFormBinding((TableLayout) rootView, email, password, resetPasswordLink,
          signIn, signInEmailLayout, signInPasswordLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
