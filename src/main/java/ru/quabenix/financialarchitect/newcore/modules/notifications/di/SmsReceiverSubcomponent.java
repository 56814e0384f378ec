/*
 * Declares a dagger.android injector for AndroidSMSReceiver; the empty nested Builder serves as
 * the AndroidInjector.Factory for it.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.di;

import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.AndroidSMSReceiver;

public interface SmsReceiverSubcomponent extends dagger.android.AndroidInjector<AndroidSMSReceiver> {
    interface Builder extends dagger.android.AndroidInjector.Factory<AndroidSMSReceiver> {

    }
}
