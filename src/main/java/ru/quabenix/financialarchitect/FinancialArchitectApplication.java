package ru.quabenix.financialarchitect;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import ru.quabenix.financialarchitect.di.AppInjector;

public class FinancialArchitectApplication
    extends androidx.multidex.MultiDexApplication
    implements HasAndroidInjector {
  DispatchingAndroidInjector<Object> injector;

  /**
   * Runs injection whenever the field is still null, then returns the field; if injection leaves
   * it unset, null is returned.
   */
  @Override
  public dagger.android.AndroidInjector<Object> androidInjector() {
    if (injector == null) {
      AppInjector.inject(this);
    }
    return injector;
  }
}
