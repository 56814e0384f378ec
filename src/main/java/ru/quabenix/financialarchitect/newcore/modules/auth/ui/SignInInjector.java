/*
 * Sets the auth service on a SignInFragment through its package-private field.
 */
package ru.quabenix.financialarchitect.newcore.modules.auth.ui;

import ru.quabenix.financialarchitect.auth.AuthService;

public final class SignInInjector {

  public static void injectAuth(SignInFragment frag, AuthService authService) {
    frag.authService = authService;
  }
}
