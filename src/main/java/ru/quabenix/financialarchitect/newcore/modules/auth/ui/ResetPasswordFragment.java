/*
 * Form that asks the server to send a password reset for an email address. onPrepare reads the
 * email from the arguments, createBinding prefills the field with it and wires both the keyboard
 * Done action and the button to submit. submit validates the form, calls authService.resetPassword
 * while a progress indicator shows, then either sends the failure to the error handler or shows a
 * confirmation dialog. The error handlers registered in configureErrorHandler turn known server
 * errors into messages on the email field.
 */
package ru.quabenix.financialarchitect.newcore.modules.auth.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.AuthResetPasswordFormBinding;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.core.error.ErrorHandler;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class ResetPasswordFragment extends BindingFragment<AuthResetPasswordFormBinding> {

  /**
   * Package-private so that ResetPasswordInjector can set it; it must be set before submit runs.
   */
  AuthService authService;

  private String email;

  /**
   * The only key this fragment reads back in onPrepare.
   */
  public static Bundle newArguments(String email) {
    Bundle b = new Bundle();
    b.putString("email", email);
    return b;
  }

  @Override
  protected void configureErrorHandler(ErrorHandler handler) {
    // Each handler returns true, which the shared ErrorHandler takes as the error being handled by
    // this screen.
    handler.register(AuthService.BadRequestException.class, e -> {
      TextInputLayout emailLayout = getBinding().emailLayout;
      emailLayout.setError(getString(R.string.email_is_invalid));
      emailLayout.setErrorEnabled(true);
      return true;
    });
    handler.register(AuthService.NotFoundException.class, e -> {
      TextInputLayout emailLayout = getBinding().emailLayout;
      // The message includes whatever the user typed, read again from the field when the error
      // arrives, not the value that was sent.
      emailLayout.setError(getString(R.string.user_not_found, getBinding().email.getTextString()));
      emailLayout.setErrorEnabled(true);
      return true;
    });
  }

  private void submit() {
    // Invalid input stops here without a server call and without showing progress.
    if (!getValidator().allValid()) {
      return;
    }

    String email = getBinding().email.getTextString();

    UiHelper.showProgress(getContext());
    // The observer is tied to this fragment's lifecycle; progress is dismissed first on both the
    // success and the failure path.
    CompletableLiveData.create(authService.resetPassword(email)).observe(this, r -> {
      UiHelper.dismissProgress();
      if (!r.isSuccess()) {
        handleError(r.getError());
        return;
      }

      AlertDialogBuilder.showMessageDialog(getContext(),
          getString(R.string.reset_password_title),
          getString(R.string.reset_password_message),
          (dialog, which) -> reloadInteractions());
    });
  }

  @Override public void onPrepare(Bundle arguments) {
    super.onPrepare(arguments);
    startInteraction(R.string.reset_password_title);

    Bundle b = getArguments();
    // With no arguments the prefill is an empty string; with arguments lacking "email" it is null.
    email = b == null ? "" : b.getString("email");

    AndroidUtils.sendScreenName(this, "Reset Password Screen");
  }

  @Override
  protected AuthResetPasswordFormBinding createBinding() {
    AuthResetPasswordFormBinding binding = AuthResetPasswordFormBinding.inflate(getLayoutInflater());
    // Uses the email set in onPrepare, so onPrepare has to run before the binding is created for
    // the prefill to appear.
    binding.email.setText(email);
    binding.email.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        submit();
        return true;
      }
      return false;
    });

    binding.resetPasswordButton.setOnClickListener(v -> submit());
    return binding;
  }
}
