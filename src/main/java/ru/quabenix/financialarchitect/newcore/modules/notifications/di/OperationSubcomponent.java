package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.ui.RuleListFragment;

/**
 * No members of its own; typed on RuleListFragment, as is Builder.
 */
public interface OperationSubcomponent extends f.b.b<RuleListFragment> {
    interface Builder extends f.b.b.a<RuleListFragment> {

    }
}
