/*
 * Static setters that assign the fragment's package-private dependency fields, one setter per
 * field, in the form dagger member injection uses. All of them must run before the fragment's
 * lifecycle methods, since onRestoreState, onPrepareAdapter, onResume and reload read
 * featureFlags, and other methods dereference the providers.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.messages;

import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationProcessor;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.AppWhitelistSource;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsSource;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

public final class MessageListFragmentInjector {
    public static void setFeatureFlags(MessageListFragment instance, AccessControlService featureFlags) {
        instance.featureFlags = featureFlags;
    }

    public static void setAppInfo(MessageListFragment instance, DeviceInfo appInfo) {
        instance.appInfo = appInfo;
    }

    /**
     * The parser provider is only dereferenced when a period change subscribes its message
     * streams.
     */
    public static void setParseRepositoryProvider(MessageListFragment instance, dagger.Lazy<NotificationParser> parseRepositoryProvider) {
        instance.parseRepositoryProvider = parseRepositoryProvider;
    }

    public static void setNotificationSourceProvider(MessageListFragment instance, dagger.Lazy<AppWhitelistSource> notificationSourceProvider) {
        instance.notificationSourceProvider = notificationSourceProvider;
    }

    /**
     * The processor provider is used for loading, counting, deleting, rule lookup and saving
     * notifications.
     */
    public static void setNotificationRepositoryProvider(MessageListFragment instance, dagger.Lazy<NotificationProcessor> notificationRepositoryProvider) {
        instance.notificationRepositoryProvider = notificationRepositoryProvider;
    }

    public static void setSmsSourceProvider(MessageListFragment instance, dagger.Lazy<SmsSource> smsSourceProvider) {
        instance.smsSourceProvider = smsSourceProvider;
    }

    public static void setPreferences(MessageListFragment instance, PreferenceStore preferences) {
        instance.preferences = preferences;
    }
}
