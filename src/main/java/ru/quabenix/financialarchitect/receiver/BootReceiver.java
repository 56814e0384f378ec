/*
 * Re-arms the reminder whenever a broadcast reaches it, whatever the intent's action, by asking a
 * new ReminderScheduler to schedule the next one.
 */
package ru.quabenix.financialarchitect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.quabenix.financialarchitect.ui.settings.reminder.ReminderScheduler;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReminderScheduler scheduler = new ReminderScheduler(context);
        scheduler.scheduleNext();
    }
}
