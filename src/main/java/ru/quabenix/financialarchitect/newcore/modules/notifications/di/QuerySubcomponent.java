/*
 * Declares a dagger.android injector for NotificationSettingsFragment; the empty nested Builder is
 * the AndroidInjector.Factory that produces it.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.NotificationSettingsFragment;

public interface QuerySubcomponent extends dagger.android.AndroidInjector<NotificationSettingsFragment> {
    interface Builder extends dagger.android.AndroidInjector.Factory<NotificationSettingsFragment> {

    }
}
