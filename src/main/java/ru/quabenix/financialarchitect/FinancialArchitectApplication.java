package ru.quabenix.financialarchitect;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import ru.quabenix.financialarchitect.di.AppInjector;

public class FinancialArchitectApplication
    extends androidx.multidex.MultiDexApplication
    implements HasAndroidInjector {
  DispatchingAndroidInjector<Object> injector;

  /**
   * Builds the graph at process start, so the activity callbacks are registered before the first
   * activity is created even when no content provider has asked for the injector yet.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    ru.quabenix.financialarchitect.ui.filters.menu.AppContext.setContext(this);
    androidInjector();
  }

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
