/*
 * Declares a dagger.android injector for SubscriptionFragment, with a nested factory interface
 * that Dagger uses to create it.
 */
package ru.quabenix.financialarchitect.subscription.di;

import dagger.android.AndroidInjector;

import ru.quabenix.financialarchitect.subscription2.SubscriptionFragment;

public interface GoalSubcomponentBuilder extends AndroidInjector<SubscriptionFragment> {

  interface GoalSubcomponentBuilderFactory extends AndroidInjector.Factory<SubscriptionFragment> {

  }
}
