/*
 * Binds FirebaseMessagingService to a dagger-android injector whose Factory builds it when the
 * service is injected.
 */
package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.service.FirebaseMessagingService;

public interface FirebaseMessagingServiceSubcomponent extends dagger.android.AndroidInjector<FirebaseMessagingService> {
    interface Factory extends dagger.android.AndroidInjector.Factory<FirebaseMessagingService> { }
}
