package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.n.NotificationSettingsFragment;

/**
 * No members of its own; typed on NotificationSettingsFragment, as is Builder.
 */
public interface QuerySubcomponent extends f.b.b<NotificationSettingsFragment> {
    interface Builder extends f.b.b.a<NotificationSettingsFragment> {

    }
}
