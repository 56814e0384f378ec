/*
 * Declares a dagger.android injector for RuleListFragment, whose nested Builder acts as the
 * matching AndroidInjector.Factory.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.ui.RuleListFragment;

public interface OperationSubcomponent extends dagger.android.AndroidInjector<RuleListFragment> {
    interface Builder extends dagger.android.AndroidInjector.Factory<RuleListFragment> {

    }
}
