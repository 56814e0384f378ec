package ru.quabenix.financialarchitect;

import dagger.android.DispatchingAndroidInjector;

/**
 * Sets the injector reference on the FinancialArchitectApplication
 */
public final class AppInjectorBinder {

  /**
   * The injector field is package-private, so code outside this package sets it through this
   * method.
   */
  public static void setInjector(FinancialArchitectApplication app, DispatchingAndroidInjector<Object> injector) {
    app.injector = injector;
  }

}
