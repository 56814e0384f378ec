/*
 * Declares a dagger.android injector for RecognitionRuleEditFragment, with a nested Builder that
 * serves as its AndroidInjector.Factory.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.recognitionrules.ui.RecognitionRuleEditFragment;

public interface LinkSubcomponent extends dagger.android.AndroidInjector<RecognitionRuleEditFragment> {
    interface Builder extends dagger.android.AndroidInjector.Factory<RecognitionRuleEditFragment> {

    }
}
