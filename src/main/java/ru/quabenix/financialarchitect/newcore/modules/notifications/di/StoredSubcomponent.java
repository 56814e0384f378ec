package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.rules.RecognitionRulesFragment;

/**
 * No members of its own; typed on RecognitionRulesFragment, as is Builder.
 */
public interface StoredSubcomponent extends f.b.b<RecognitionRulesFragment> {
    interface Builder extends f.b.b.a<RecognitionRulesFragment> {

    }
}
