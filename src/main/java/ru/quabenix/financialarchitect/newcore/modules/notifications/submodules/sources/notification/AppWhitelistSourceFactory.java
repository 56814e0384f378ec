/*
 * Dagger factory for AppWhitelistSource. get pulls a context, a preference store and the parsers
 * from its providers and builds a new instance on every call, with no caching here. create wraps
 * the providers, and newInstance calls the constructor directly.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.NotificationParsers;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

/**
 * Фабрика, отвечающая за создание {@link AppWhitelistSource}
 */
public final class AppWhitelistSourceFactory implements Factory<AppWhitelistSource>
{
    private final Provider<Context> contextProvider;
    private final Provider<PreferenceStore> settingsProvider;
    private final Provider<NotificationParsers> parserProvider;

    public AppWhitelistSourceFactory(Provider<Context> contextProvider,
                                     Provider<PreferenceStore> settingsProvider,
                                     Provider<NotificationParsers> parserProvider)
    {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.parserProvider = parserProvider;
    }

    @Override
    public AppWhitelistSource get()
    {
        // Each call asks every provider again, so which instances are shared depends on those
        // providers' own scoping.
        return newInstance(contextProvider.get(),
                settingsProvider.get(),
                parserProvider.get());
    }

    public static AppWhitelistSourceFactory create(Provider<Context> contextProvider,
                                          Provider<PreferenceStore> settingsProvider,
                                          Provider<NotificationParsers> parserProvider)
    {
        return new AppWhitelistSourceFactory(contextProvider, settingsProvider, parserProvider);
    }

    /**
     * Takes the NotificationParsers instance itself; the constructor calls createParsers on it
     * once to build the default whitelist.
     */
    public static AppWhitelistSource newInstance(Context context, PreferenceStore settings, NotificationParsers parserProvider)
    {
        return new AppWhitelistSource(context, settings, parserProvider);
    }
}
