/*
 * Declares a dagger.android injector for PurchaseFragment with a nested factory interface Dagger
 * uses to create it.
 */
package ru.quabenix.financialarchitect.subscription.di;

import dagger.android.AndroidInjector;

import ru.quabenix.financialarchitect.subscription2.PurchaseFragment;

public interface SettingsSubcomponentBuilder extends AndroidInjector<PurchaseFragment> {

  interface SettingsSubcomponentBuilderFactory extends AndroidInjector.Factory<PurchaseFragment> {

  }

}
