/*
 * Dagger factory that builds a new HeaderInterceptor on each get call, taking the DeviceInfo from
 * the injected provider at that moment. The static create and provideHeaderInterceptor let
 * generated code build either the factory or the interceptor directly.
 */
package ru.quabenix.financialarchitect.service.network;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public final class HeaderInterceptorFactory implements dagger.internal.Factory<HeaderInterceptor> {
    private final Provider<DeviceInfo> appProvider;

    public HeaderInterceptorFactory(Provider<DeviceInfo> appProvider) {
        this.appProvider = appProvider;
    }

    @Override
    public HeaderInterceptor get() {
        return provideHeaderInterceptor(appProvider.get());
    }

    public static HeaderInterceptorFactory create(Provider<DeviceInfo> appProvider) {
        return new HeaderInterceptorFactory(appProvider);
    }

    public static HeaderInterceptor provideHeaderInterceptor(DeviceInfo app) {
        return new HeaderInterceptor(app);
    }
}
