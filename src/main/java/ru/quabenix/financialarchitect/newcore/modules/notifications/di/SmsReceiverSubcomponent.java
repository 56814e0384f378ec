package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.AndroidSMSReceiver;

/**
 * Declares no members of its own; the type argument is AndroidSMSReceiver.
 */
public interface SmsReceiverSubcomponent extends f.b.b<AndroidSMSReceiver> {
    interface Builder extends f.b.b.a<AndroidSMSReceiver> {

    }
}
