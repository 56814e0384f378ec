/*
 * Declares a dagger.android injector for RecognitionRulesFragment, with an empty nested Builder
 * acting as its AndroidInjector.Factory.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.rules.RecognitionRulesFragment;

public interface StoredSubcomponent extends dagger.android.AndroidInjector<RecognitionRulesFragment> {
    interface Builder extends dagger.android.AndroidInjector.Factory<RecognitionRulesFragment> {

    }
}
