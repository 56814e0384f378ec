/*
 * Assigns SmsFilterSettingsFragment's package-private prefs and smsFilter fields directly. These
 * setters must run before the fragment reloads or builds its adapter, since those steps read both
 * fields.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.settings;

import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsSource;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

public final class SmsFilterSettingsInjector {
  public static void setPrefs(SmsFilterSettingsFragment instance, PreferenceStore prefs) {
    instance.prefs = prefs;
  }

  public static void setSmsFilter(SmsFilterSettingsFragment instance, SmsSource smsFilter) {
    instance.smsFilter = smsFilter;
  }
}
