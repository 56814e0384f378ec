/*
 * Declares a dagger.android injector for AndroidNotificationListenerService; its nested Builder is
 * the AndroidInjector.Factory that creates injectors for that service.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.AndroidNotificationListenerService;

public interface NotificationListenerSubcomponent extends dagger.android.AndroidInjector<AndroidNotificationListenerService> {
    interface Builder extends dagger.android.AndroidInjector.Factory<AndroidNotificationListenerService> {

    }
}
