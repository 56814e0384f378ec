/*
 * Sets the auth service on a ResetPasswordFragment through its package-private field.
 */
package ru.quabenix.financialarchitect.newcore.modules.auth.ui;

import ru.quabenix.financialarchitect.auth.AuthService;

public final class ResetPasswordInjector {

  public static void injectAuth(ResetPasswordFragment object, AuthService authService) {
    object.authService = authService;
  }
}
