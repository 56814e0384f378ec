package ru.quabenix.financialarchitect.service.network;

import h.a.a;

import ru.quabenix.financialarchitect.prefs.DeviceInfo;

/**
 * Each get() builds a new interceptor from the current DeviceInfo; nothing is cached here.
 */
public final class HeaderInterceptorFactory implements f.c.d_2<HeaderInterceptor> {
    private final a<DeviceInfo> appProvider;

    public HeaderInterceptorFactory(a<DeviceInfo> appProvider) {
        this.appProvider = appProvider;
    }

    @Override
    public HeaderInterceptor get() {
        return provideHeaderInterceptor(appProvider.get());
    }

    public static HeaderInterceptorFactory create(a<DeviceInfo> appProvider) {
        return new HeaderInterceptorFactory(appProvider);
    }

    public static HeaderInterceptor provideHeaderInterceptor(DeviceInfo app) {
        return new HeaderInterceptor(app);
    }
}
