/*
 * Dagger Factory for NotificationParsers; its one factory instance is created when getInstance
 * first loads Holder.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms;

import dagger.internal.Factory;

public final class NotificationParsersProvider implements Factory<NotificationParsers> {

    private static final class Holder {
        private static final NotificationParsersProvider INSTANCE = new NotificationParsersProvider();
    }

    public static NotificationParsersProvider getInstance() {
        return Holder.INSTANCE;
    }

    public static NotificationParsers create() {
        return new NotificationParsers();
    }

    @Override
    public NotificationParsers get() {
        // Returns a new NotificationParsers on every call, because create allocates one each time.
        return create();
    }
}
