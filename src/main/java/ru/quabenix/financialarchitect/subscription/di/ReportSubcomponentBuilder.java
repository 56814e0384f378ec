/*
 * Declares a dagger.android injector for SubscriptionSettingsFragment, with a nested factory
 * interface that Dagger uses to create it.
 */
package ru.quabenix.financialarchitect.subscription.di;

import dagger.android.AndroidInjector;

import ru.quabenix.financialarchitect.subscription2.SubscriptionSettingsFragment;

public interface ReportSubcomponentBuilder extends AndroidInjector<SubscriptionSettingsFragment> {

  interface ReportSubcomponentBuilderFactory extends AndroidInjector.Factory<SubscriptionSettingsFragment> {

  }
}
