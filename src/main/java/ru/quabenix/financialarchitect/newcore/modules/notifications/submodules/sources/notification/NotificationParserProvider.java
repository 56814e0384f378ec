/*
 * Dagger factory whose get returns a new NotificationParser on every call; the shared factory is
 * created lazily in a holder class on the first getInstance call.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

import dagger.internal.Factory;

public final class NotificationParserProvider implements Factory<NotificationParser>
{
    public NotificationParserProvider()
    {
    }

    @Override
    public NotificationParser get()
    {
        return createParser();
    }

    public static NotificationParserProvider getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    public static NotificationParser createParser()
    {
        return new NotificationParser();
    }

    private static final class SingletonHolder
    {
        private static final NotificationParserProvider INSTANCE = new NotificationParserProvider();
    }
}
