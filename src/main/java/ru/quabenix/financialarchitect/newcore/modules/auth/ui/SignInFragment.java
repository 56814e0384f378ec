/*
 * Sign-in form that sends an email and password to authService.signIn and shows server errors on
 * the form fields. onPrepare reads the close-after-sign-in flag and subscribes to the current
 * account so the email field is filled with its name. submit validates the form, shows progress,
 * calls the service and either forwards the failure to the error handler or, when the flag is set,
 * marks the activity result OK and reloads the interaction flow. createBinding wires the
 * reset-password link, the keyboard Done action on the password field and the sign-in button.
 */
package ru.quabenix.financialarchitect.newcore.modules.auth.ui;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.binding.SignInFormBinding;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.core.error.ErrorHandler;
import ru.quabenix.financialarchitect.fragment.BindingFragment;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.livedata.ObservableLiveData;
import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class SignInFragment extends BindingFragment<SignInFormBinding> {

  /**
   * Package-private so that SignInInjector can set it; onPrepare already uses it, so it must be
   * set before then.
   */
  AuthService authService;

  /**
   * Set only from the "closeAfterSignIn" argument in onPrepare.
   */
  private boolean closeAfterSignIn;

  private void submit() {
    if (!getValidator().allValid()) {
      return;
    }

    final SignInFormBinding vb = getBinding();
    final String email = vb.email.getTextString();
    final String password = vb.password.getTextString();

    UiHelper.showProgress(getContext());
    CompletableLiveData.create(authService.signIn(email, password)).observe(this, r -> {
      UiHelper.dismissProgress();
      if (!r.isSuccess()) {
        handleError(r.getError());
        return;
      }
      // With the flag false a successful sign-in only dismisses progress; nothing else happens on
      // this screen.
      if (closeAfterSignIn) {
        Activity a = getActivity();
        // The fragment may already be detached when the result arrives, so the result is set only
        // when an activity exists.
        if (a != null) {
          a.setResult(Activity.RESULT_OK);
        }
        reloadInteractions();
      }
    });
  }

  /**
   * Pairs with the key read in onPrepare; newArguments gives an empty bundle, so the flag reads as
   * false.
   */
  public static Bundle newArgumentsCloseAfterSignIn() {
    Bundle b = new Bundle();
    b.putBoolean("closeAfterSignIn", true);
    return b;
  }

  public static Bundle newArguments() {
    return new Bundle();
  }

  @Override
  protected void configureErrorHandler(ErrorHandler handler) {
    handler.register(AuthService.BadRequestException.class, e -> {
      TextInputLayout signInEmailLayout = getBinding().signInEmailLayout;
      signInEmailLayout.setError(getString(R.string.email_is_invalid));
      signInEmailLayout.setErrorEnabled(true);
      return true;
    });
    // Besides marking the email field, this case also opens a dialog that joins the not-found text
    // with a hint naming the sign-up tab.
    handler.register(AuthService.NotFoundException.class, e -> {
      TextInputLayout signInEmailLayout = getBinding().signInEmailLayout;
      String text = getString(R.string.user_not_found, getBinding().email.getTextString());
      signInEmailLayout.setError(text);
      signInEmailLayout.setErrorEnabled(true);

      String errorText = getString(R.string.user_not_found_message, getString(R.string.sign_up));
      AlertDialogBuilder.showSimpleMessage(getContext(), getString(R.string.error),
          text + " " + errorText);
      return true;
    });
    // Wrong credentials mark both fields with the same message, since the server reply does not
    // say which one is wrong.
    handler.register(AuthService.UnauthorizedException.class, e -> {
      TextInputLayout signInEmailLayout = getBinding().signInEmailLayout;
      TextInputLayout signInPasswordLayout = getBinding().signInPasswordLayout;
      String text = getString(R.string.user_credentials_is_invalid);
      signInEmailLayout.setError(text);
      signInEmailLayout.setErrorEnabled(true);
      signInPasswordLayout.setError(text);
      signInPasswordLayout.setErrorEnabled(true);
      return true;
    });
  }

  @Override public void onPrepare(Bundle arguments) {
    super.onPrepare(arguments);

    final Bundle b = getArguments();
    closeAfterSignIn = b != null && b.getBoolean("closeAfterSignIn");
    startInteraction(R.string.sign_in);

    // Every new account value overwrites the email field, including text the user has already
    // typed; a null value leaves it unchanged.
    ObservableLiveData.from(authService.observeAccount()).observe(this, response -> {
      if (!response.isSuccess()) {
        handleError(response.getError());
        return;
      }

      if (response.getValue() != null) {
        // The value is cast to Account, so the stream is expected to emit Account objects; its
        // name is used as the email.
        getBinding().email.setText(((Account) response.getValue()).name);
      }
    });
  }

  @Override
  protected SignInFormBinding createBinding() {
    final SignInFormBinding vb = SignInFormBinding.inflate(getLayoutInflater());
    // Passes the currently typed email, which may be empty, so the reset form opens prefilled.
    vb.resetPasswordLink.setOnClickListener(v ->
        Navigator.openResetPasswordForm(this, vb.email.getTextString()));
    vb.password.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        submit();
        return true;
      }
      return false;
    });

    vb.signIn.setOnClickListener(v -> submit());
    return vb;
  }
}
