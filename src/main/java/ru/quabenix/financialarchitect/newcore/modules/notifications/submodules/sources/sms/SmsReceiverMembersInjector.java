/*
 * Assigns the receiver's package-private tracker and smsSource fields from static methods, so it
 * has to sit in the receiver's package.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms;

import ru.quabenix.financialarchitect.services.AccessControlService;

public final class SmsReceiverMembersInjector  {

  public static void injectTracker(AndroidSMSReceiver instance, AccessControlService tracker) {
    instance.tracker = tracker;
  }

  public static void injectSmsSource(AndroidSMSReceiver instance, SmsNotificationSource smsSource) {
    instance.smsSource = smsSource;
  }
}
