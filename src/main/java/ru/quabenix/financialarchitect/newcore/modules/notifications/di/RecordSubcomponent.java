package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.messages.MessageListFragment;

/**
 * No members of its own; typed on MessageListFragment, as is Builder.
 */
public interface RecordSubcomponent extends f.b.b<MessageListFragment> {
    interface Builder extends f.b.b.a<MessageListFragment> {}
}
