/*
 * Sets the auth service on a SignUpFragment through its package-private field.
 */
package ru.quabenix.financialarchitect.newcore.modules.auth.ui;

import ru.quabenix.financialarchitect.auth.AuthService;

public final class SignUpInjector {

  public static void injectAuth(SignUpFragment frag, AuthService authService) {
    frag.authService = authService;
  }
}
