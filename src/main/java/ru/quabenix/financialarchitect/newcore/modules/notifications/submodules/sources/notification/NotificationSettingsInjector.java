/*
 * Assigns the three dependencies of NotificationSettingsFragment directly into its package-private
 * fields, one static method per field. Each must be called before the fragment reads that field,
 * and calling one again replaces the earlier value.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

import ru.quabenix.financialarchitect.prefs.PreferenceStore;

public final class NotificationSettingsInjector {
    public static void injectNotificationSettings(NotificationSettingsFragment instance,
        AppWhitelistSource notificationSettings) {
        instance.notificationSettings = notificationSettings;
    }

    public static void injectNotificationSource(NotificationSettingsFragment instance,
        NotificationSource notificationSource) {
        instance.notificationSource = notificationSource;
    }

    public static void injectPreferences(NotificationSettingsFragment instance,
        PreferenceStore preferences) {
        instance.preferences = preferences;
    }
}
