/*
 * Declares a dagger.android injector for SmsFilterSettingsFragment, and its empty nested Builder
 * is the AndroidInjector.Factory that builds it.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.settings.SmsFilterSettingsFragment;

public interface SmsSubcomponent extends dagger.android.AndroidInjector<SmsFilterSettingsFragment> {
    interface Builder extends dagger.android.AndroidInjector.Factory<SmsFilterSettingsFragment> { }
}
