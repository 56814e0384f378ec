/*
 * Declares a dagger.android injector for MessageListFragment, with an empty nested Builder acting
 * as its AndroidInjector.Factory.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.messages.MessageListFragment;

public interface RecordSubcomponent extends dagger.android.AndroidInjector<MessageListFragment> {
    interface Builder extends dagger.android.AndroidInjector.Factory<MessageListFragment> {}
}
