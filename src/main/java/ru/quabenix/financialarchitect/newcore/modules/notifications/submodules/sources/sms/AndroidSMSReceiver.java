/*
 * Reacts to an incoming-SMS broadcast by reading the newest inbox messages and handing them to
 * AndroidParseService for parsing. The number of messages read equals the number of PDUs the
 * broadcast carries. onReceive first lets the Dagger base class inject the fields, checks both SMS
 * permissions and loads the messages through smsSource. parseMessages then splits them by age, so
 * messages from the last day and older ones are enqueued separately with different flags.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dagger.android.DaggerBroadcastReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.common.PermissionHelper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.AndroidParseService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;
import ru.quabenix.financialarchitect.services.AccessControlService;

public class AndroidSMSReceiver extends DaggerBroadcastReceiver {

    /**
     * Set by SmsReceiverMembersInjector during the injection that super.onReceive performs.
     */
    AccessControlService tracker;
    SmsNotificationSource smsSource;

    /**
     * Splits messages at the moment exactly one calendar day before now. If it is 10:00 today, a
     * message from 09:59 yesterday goes to old, and one from 10:00 yesterday or later goes to
     * actual. Each non-empty group is enqueued in its own call, actual with true and old with
     * false.
     */
    private void parseMessages(final Context context, List<NotificationMessage> messages) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date yesterday = calendar.getTime();

        List<NotificationMessage> old = new ArrayList<>();
        List<NotificationMessage> actual = new ArrayList<>();
        for (NotificationMessage message : messages) {
            if (message.getReceivedAt().before(yesterday)) {
                old.add(message);
            } else {
                actual.add(message);
            }
        }

        if (!actual.isEmpty()) {
            AndroidParseService.enqueueSafely(context, actual, true);
        }
        if (!old.isEmpty()) {
            AndroidParseService.enqueueSafely(context, old, false);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Must run first: the Dagger base class performs injection here, and smsSource stays null
        // until then.
        super.onReceive(context, intent);
        if (PermissionHelper.hasPermission(context, Manifest.permission.RECEIVE_SMS) &&
            PermissionHelper.hasPermission(context, Manifest.permission.READ_SMS)) {
            List<NotificationMessage> messages = new ArrayList<>();
            Bundle bundle = intent.getExtras();
            // Defaults to one message when the extras or the pdus array are absent. The PDUs are
            // only counted; the messages themselves are read from the inbox.
            int cnt = 1;
            if (bundle != null) {
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                if (pdusObj != null)
                    cnt = pdusObj.length;
            }
            // Any failure while reading, such as a null cursor, is logged and swallowed, so the
            // list stays empty and nothing is parsed.
            try {
                messages.addAll(smsSource.loadNotifications(cnt));
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            if (!messages.isEmpty())
                parseMessages(context, messages);
        }
    }
}
