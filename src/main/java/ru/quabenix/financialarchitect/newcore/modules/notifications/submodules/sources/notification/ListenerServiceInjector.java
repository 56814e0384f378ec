package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

/**
 * Sets the delegate instance for the provided {@link AndroidNotificationListenerService}.
 */
public final class ListenerServiceInjector
{
    /**
     * Writes the package-private field directly. This must happen before the service's onCreate
     * reads it.
     */
    static public void setDelegate(AndroidNotificationListenerService service, NotificationSource delegate) {
        service.delegate = delegate;
    }
}
