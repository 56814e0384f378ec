package ru.quabenix.financialarchitect.sync2;

import f.c.c_2;
import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

/**
 * featureFlagsProvider, accountProvider and syncServiceProvider pass through c_2.a and stay
 * providers. SyncRequestHandler calls get() on them inside its methods, so those services are
 * reached only when needed. SyncService itself takes a SyncRequestHandler, so resolving it here
 * would need a SyncService before its handler exists. Only PreferenceStore is resolved at once.
 */
public final class SyncRequestHandlerFactory implements d_2<SyncRequestHandler> {
    private final a<AccessControlService> featureFlagsProvider;

    private final a<AuthService> accountProvider;

    private final a<SyncService> syncServiceProvider;

    private final a<PreferenceStore> preferencesProvider;

    public SyncRequestHandlerFactory(a<AccessControlService> featureFlagsProvider,
                                     a<AuthService> accountProvider,
                                     a<SyncService> syncServiceProvider,
                                     a<PreferenceStore> preferencesProvider) {
        this.featureFlagsProvider = featureFlagsProvider;
        this.accountProvider = accountProvider;
        this.syncServiceProvider = syncServiceProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public SyncRequestHandler get() {
        return newInstance(c_2.a(featureFlagsProvider), c_2.a(accountProvider), c_2.a(syncServiceProvider), preferencesProvider.get());
    }

    public static SyncRequestHandlerFactory create(a<AccessControlService> featureFlagsProvider, a<AuthService> accountProvider, a<SyncService> syncServiceProvider, a<PreferenceStore> preferencesProvider) {
        return new SyncRequestHandlerFactory(featureFlagsProvider, accountProvider, syncServiceProvider, preferencesProvider);
    }

    public static SyncRequestHandler newInstance(f.a<AccessControlService> featureFlagsProvider, f.a<AuthService> accountProvider, f.a<SyncService> syncServiceProvider, PreferenceStore preferences) {
        return new SyncRequestHandler(featureFlagsProvider, accountProvider, syncServiceProvider, preferences);
    }
}
