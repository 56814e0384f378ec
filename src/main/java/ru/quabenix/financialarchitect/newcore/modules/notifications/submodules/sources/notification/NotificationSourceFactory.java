/*
 * Dagger factory for NotificationSource, holding providers for the parser, the Context and the
 * PreferenceStore. get() asks each provider for a value on every call and passes the three values
 * to newInstance, so each call builds a new NotificationSource. The static create() and
 * newInstance() let callers obtain the factory or build an instance without providers.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.prefs.PreferenceStore;

public final class NotificationSourceFactory implements Factory<NotificationSource> {
    private final Provider<NotificationParser> extractorProvider;

    private final Provider<Context> contextProvider;

    private final Provider<PreferenceStore> preferencesProvider;

    public NotificationSourceFactory(
        Provider<NotificationParser> extractorProvider, Provider<Context> contextProvider,
        Provider<PreferenceStore> preferencesProvider) {
        this.extractorProvider = extractorProvider;
        this.contextProvider = contextProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public NotificationSource get() {
        // Argument order matches the NotificationSource constructor: parser, context, preferences.
        return newInstance(
            extractorProvider.get(), contextProvider.get(), preferencesProvider.get());
    }

    public static NotificationSourceFactory create(
        Provider<NotificationParser> extractorProvider, Provider<Context> contextProvider,
        Provider<PreferenceStore> preferencesProvider) {
        return new NotificationSourceFactory(
            extractorProvider, contextProvider, preferencesProvider);
    }

    public static NotificationSource newInstance(NotificationParser extractor, Context context,
        PreferenceStore preferences) {
        return new NotificationSource(extractor, context, preferences);
    }
}
