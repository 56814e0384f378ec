/*
 * Declares a dagger.android injector for PlansFragment with a nested factory interface Dagger uses
 * to create it.
 */
package ru.quabenix.financialarchitect.subscription.di;

import dagger.android.AndroidInjector;

import ru.quabenix.financialarchitect.subscription2.PlansFragment;

public interface ProfileSubcomponentBuilder extends AndroidInjector<PlansFragment> {

  interface ProfileSubcomponentBuilderFactory extends AndroidInjector.Factory<PlansFragment> {

  }
}
