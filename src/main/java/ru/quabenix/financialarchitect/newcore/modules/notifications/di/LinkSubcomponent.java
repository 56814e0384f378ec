package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.recognitionrules.ui.RecognitionRuleEditFragment;

/**
 * No members of its own; typed on RecognitionRuleEditFragment, as is Builder.
 */
public interface LinkSubcomponent extends f.b.b<RecognitionRuleEditFragment> {
    interface Builder extends f.b.b.a<RecognitionRuleEditFragment> {

    }
}
