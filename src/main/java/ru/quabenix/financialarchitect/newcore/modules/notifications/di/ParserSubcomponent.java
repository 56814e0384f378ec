/*
 * Declares a dagger.android injector for RuleEditFragment, with an empty nested Builder serving as
 * its AndroidInjector.Factory.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.ui.RuleEditFragment;

public interface ParserSubcomponent extends dagger.android.AndroidInjector<RuleEditFragment> {
    interface Builder extends dagger.android.AndroidInjector.Factory<RuleEditFragment> {

    }
}
