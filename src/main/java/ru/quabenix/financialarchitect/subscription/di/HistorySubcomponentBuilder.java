/*
 * Declares a dagger.android injector for LiteVersionFragment, with a nested factory interface that
 * Dagger uses to create it.
 */
package ru.quabenix.financialarchitect.subscription.di;

import dagger.android.AndroidInjector;

import ru.quabenix.financialarchitect.subscription2.LiteVersionFragment;

public interface HistorySubcomponentBuilder extends AndroidInjector<LiteVersionFragment> {

  interface HistorySubcomponentBuilderFactory extends AndroidInjector.Factory<LiteVersionFragment> {

  }
}
