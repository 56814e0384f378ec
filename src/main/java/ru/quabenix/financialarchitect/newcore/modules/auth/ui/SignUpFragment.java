/*
 * Registration form that checks locally that the two password fields match, then sends the email
 * and password to authService.signUp. On success it marks the activity result OK when an activity
 * is attached and reloads the interaction flow; on failure it passes the error to handlers that
 * put messages on the email and password fields. createBinding wires the keyboard Done action on
 * the confirm field and the sign-up button to the same submit.
 */
package ru.quabenix.financialarchitect.newcore.modules.auth.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.SignUpFormBinding;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.core.error.ErrorHandler;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class SignUpFragment extends BindingFragment<SignUpFormBinding> {

  /**
   * Package-private so that SignUpInjector can set it before submit runs.
   */
  AuthService authService;

  public static Bundle newArguments() {
    return new Bundle();
  }

  private void submit() {
    if (!getValidator().allValid()) {
      return;
    }

    final SignUpFormBinding binding = getBinding();

    // An exact, case-sensitive string match: "Abc" and "abc" fail, and both fields get the same
    // error while no request is sent.
    if (!binding.password.getTextString().equals(binding.passwordConfirm.getTextString())) {
      String message = getString(R.string.passwords_not_match);
      binding.passwordConfirmLayout.setError(message);
      binding.passwordConfirmLayout.setErrorEnabled(true);
      binding.signUpPasswordLayout.setError(message);
      binding.signUpPasswordLayout.setErrorEnabled(true);
      return;
    }

    final String email = binding.email.getTextString();
    final String password = binding.password.getTextString();

    UiHelper.showProgress(getContext());
    // Progress is dismissed before either branch, so a failure does not leave the indicator
    // showing.
    CompletableLiveData.create(authService.signUp(email, password)).observe(this, result -> {
      UiHelper.dismissProgress();
      if (!result.isSuccess()) {
        handleError(result.getError());
        return;
      }
      Activity a = getActivity();
      if (a != null) {
        a.setResult(Activity.RESULT_OK);
      }
      reloadInteractions();
    });
  }

  @Override
  protected void configureErrorHandler(ErrorHandler errorHandler) {
    errorHandler.register(AuthService.BadRequestException.class, exception -> {
      TextInputLayout signUpEmailLayout = getBinding().signUpEmailLayout;
      signUpEmailLayout.setError(getString(R.string.email_is_invalid));
      signUpEmailLayout.setErrorEnabled(true);
      return true;
    });
    // This server error is shown as an existing account: the email field gets the message and a
    // dialog adds a hint naming the sign-in tab.
    errorHandler.register(AuthService.UnprocessableEntityException.class, exception -> {
      TextInputLayout signUpEmailLayout = getBinding().signUpEmailLayout;
      String message = getString(R.string.user_exists, getBinding().email.getTextString());
      signUpEmailLayout.setError(message);
      signUpEmailLayout.setErrorEnabled(true);

      String errorMsg = getString(R.string.user_exists_message, getString(R.string.sign_in));
      AlertDialogBuilder.showSimpleMessage(getContext(), getString(R.string.error),
          message + " " + errorMsg);
      return true;
    });
    // Both fields get the same text because the reply does not say which value was rejected.
    errorHandler.register(AuthService.UnauthorizedException.class, exception -> {
      TextInputLayout signUpEmailLayout = getBinding().signUpEmailLayout;
      TextInputLayout signUpPasswordLayout = getBinding().signUpPasswordLayout;
      String message = getString(R.string.user_credentials_is_invalid);
      signUpEmailLayout.setError(message);
      signUpEmailLayout.setErrorEnabled(true);
      signUpPasswordLayout.setError(message);
      signUpPasswordLayout.setErrorEnabled(true);
      return true;
    });
  }

  @Override public void onPrepare(Bundle arguments) {
    super.onPrepare(arguments);
    startInteraction(R.string.sign_up);
  }

  @Override
  protected SignUpFormBinding createBinding() {
    SignUpFormBinding binding = SignUpFormBinding.inflate(getLayoutInflater());
    // Done submits only from the last field, so earlier fields keep the keyboard's normal action.
    binding.passwordConfirm.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        submit();
        return true;
      }
      return false;
    });

    binding.signUp.setOnClickListener(v -> submit());
    return binding;
  }
}
