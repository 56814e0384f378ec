/*
 * Assigns the settings screen's two package-private dependency fields from outside the fragment;
 * both must be set before the fragment first builds its list in onStart.
 */
package ru.quabenix.financialarchitect.ui.settings;

import ru.quabenix.financialarchitect.timezone.TimezoneOffsets;
import ru.quabenix.financialarchitect.services.AccessControlService;

public final class SettingsFieldSetter {

    public static void setFeatureToggles(SettingsFragment fragment, AccessControlService arg) {
        fragment.featureToggles = arg;
    }

    public static void setTimezoneStore(SettingsFragment fragment, TimezoneOffsets arg) {
        fragment.timezoneStore = arg;
    }
}
