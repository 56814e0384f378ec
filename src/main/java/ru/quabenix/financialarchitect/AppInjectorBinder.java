package ru.quabenix.financialarchitect;

import f.b.e_2;

/**
 * Sets the injector reference on the FinancialArchitectApplication
 */
public final class AppInjectorBinder {

  /**
   * The injector field is package-private, so code outside this package sets it through this
   * method.
   */
  public static void setInjector(FinancialArchitectApplication app, e_2<Object> injector) {
    app.injector = injector;
  }

}
