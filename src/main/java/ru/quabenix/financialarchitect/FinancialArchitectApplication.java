package ru.quabenix.financialarchitect;

import f.b.e_2;
import f.b.g_2;

import ru.quabenix.financialarchitect.di.AppInjector;

public class FinancialArchitectApplication
    extends d.o.b
    implements g_2 {
  e_2<Object> injector;

  /**
   * Runs injection whenever the field is still null, then returns the field; if injection leaves
   * it unset, null is returned.
   */
  @Override
  public f.b.b<Object> d() {
    if (injector == null) {
      AppInjector.inject(this);
    }
    return injector;
  }
}
