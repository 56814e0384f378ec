package ru.quabenix.financialarchitect.sync2;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

/**
 * featureFlagsProvider, accountProvider and syncServiceProvider pass through DoubleCheck.lazy and stay
 * providers. SyncRequestHandler calls get() on them inside its methods, so those services are
 * reached only when needed. SyncService itself takes a SyncRequestHandler, so resolving it here
 * would need a SyncService before its handler exists. Only PreferenceStore is resolved at once.
 */
public final class SyncRequestHandlerFactory implements Factory<SyncRequestHandler> {
    private final Provider<AccessControlService> featureFlagsProvider;

    private final Provider<AuthService> accountProvider;

    private final Provider<SyncService> syncServiceProvider;

    private final Provider<PreferenceStore> preferencesProvider;

    public SyncRequestHandlerFactory(Provider<AccessControlService> featureFlagsProvider,
                                     Provider<AuthService> accountProvider,
                                     Provider<SyncService> syncServiceProvider,
                                     Provider<PreferenceStore> preferencesProvider) {
        this.featureFlagsProvider = featureFlagsProvider;
        this.accountProvider = accountProvider;
        this.syncServiceProvider = syncServiceProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public SyncRequestHandler get() {
        return newInstance(dagger.internal.DoubleCheck.lazy(featureFlagsProvider), dagger.internal.DoubleCheck.lazy(accountProvider), dagger.internal.DoubleCheck.lazy(syncServiceProvider), preferencesProvider.get());
    }

    public static SyncRequestHandlerFactory create(Provider<AccessControlService> featureFlagsProvider, Provider<AuthService> accountProvider, Provider<SyncService> syncServiceProvider, Provider<PreferenceStore> preferencesProvider) {
        return new SyncRequestHandlerFactory(featureFlagsProvider, accountProvider, syncServiceProvider, preferencesProvider);
    }

    public static SyncRequestHandler newInstance(dagger.Lazy<AccessControlService> featureFlagsProvider, dagger.Lazy<AuthService> accountProvider, dagger.Lazy<SyncService> syncServiceProvider, PreferenceStore preferences) {
        return new SyncRequestHandler(featureFlagsProvider, accountProvider, syncServiceProvider, preferences);
    }
}
