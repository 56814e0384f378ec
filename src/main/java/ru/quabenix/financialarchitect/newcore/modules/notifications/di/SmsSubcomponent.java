package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.settings.SmsFilterSettingsFragment;

/**
 * No members of its own; typed on SmsFilterSettingsFragment, as is Builder.
 */
public interface SmsSubcomponent extends f.b.b<SmsFilterSettingsFragment> {
    interface Builder extends f.b.b.a<SmsFilterSettingsFragment> { }
}
