/*
 * Answers the system AccountManager for the app's account. Adding an account, or asking for a
 * token when none is cached, returns a bundle whose intent opens the sign-in screen, and
 * AccountManager starts that screen for the caller. A cached token is read straight from
 * AccountManager and returned with the account's name and type, without a network call.
 */
package ru.quabenix.financialarchitect.newcore.modules.auth.system;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.quabenix.financialarchitect.newcore.modules.auth.ui.AuthActivity;

/**
 * Authenticator for the app's account type (com.example.financialarchitect). AuthService adds the
 * account and stores its tokens; here a new account or a missing token leads to AuthActivity.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

  /**
   * Used to build the sign-in intent and to reach AccountManager.
   */
  private final Context context;

  public AccountAuthenticator(Context context) {
    super(context);
    this.context = context;
  }

  /**
   * The caller's response goes into the intent under KEY_ACCOUNT_AUTHENTICATOR_RESPONSE so the
   * sign-in screen can report back, and the intent goes under KEY_INTENT so AccountManager
   * launches it instead of treating the bundle as a finished result.
   */
  private Bundle authIntent(AccountAuthenticatorResponse response) {
    Intent intent = new Intent(context, AuthActivity.class);
    intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
    Bundle result = new Bundle();
    result.putParcelable(AccountManager.KEY_INTENT, intent);
    return result;
  }

  @Override
  public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
      String authTokenType, String[] requiredFeatures, Bundle options) {
    // Account type, token type, features and options are ignored, so every add goes through the
    // same sign-in screen.
    return authIntent(response);
  }

  /**
   * Gives the token AuthService stored for the account; without one the user has to sign in.
   */
  @Override
  public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
      String authTokenType, Bundle options) {
    // peekAuthToken only reads the token cached for this account and token type and does not call
    // back into this authenticator; a token type that was never stored gives null and leads to
    // sign-in.
    String token = AccountManager.get(context).peekAuthToken(account, authTokenType);
    if (token == null) {
      return authIntent(response);
    }
    Bundle result = new Bundle();
    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
    result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
    result.putString(AccountManager.KEY_AUTHTOKEN, token);
    return result;
  }

  @Override
  public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
      Bundle options) {
    return null;
  }

  @Override
  public String getAuthTokenLabel(String authTokenType) {
    return null;
  }

  @Override
  public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
      String authTokenType, Bundle options) {
    return null;
  }

  @Override
  public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
      String[] features) {
    Bundle result = new Bundle();
    // Every requested feature is answered as absent, whatever the list holds.
    result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
    return result;
  }
}
