/*
 * Static setters that write FirebaseMessagingService's package-private api and componentProvider
 * fields, which that service reads but never assigns itself; sharing its package gives them that
 * access.
 */
package ru.quabenix.financialarchitect.service;

import ru.quabenix.financialarchitect.sync.SyncApi;
import ru.quabenix.financialarchitect.sync2.SyncService;

public final class ServiceInjector {

    public static void setComponentProvider(FirebaseMessagingService instance, dagger.Lazy<SyncService> componentProvider) {
        instance.componentProvider = componentProvider;
    }

    public static void setApi(FirebaseMessagingService instance, SyncApi api) {
        instance.api = api;
    }
}
