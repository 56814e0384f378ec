/*
 * Declares a dagger.android injector for CategoryRecognitionRulesFragment; its empty nested
 * Builder is the AndroidInjector.Factory that creates that injector.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.recognitionrules.ui.CategoryRecognitionRulesFragment;

public interface RuleSubcomponent extends dagger.android.AndroidInjector<CategoryRecognitionRulesFragment> {
    interface Builder extends dagger.android.AndroidInjector.Factory<CategoryRecognitionRulesFragment> { }
}
