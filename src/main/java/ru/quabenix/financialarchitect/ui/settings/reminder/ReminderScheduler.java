/*
 * Stores the reminder's enabled flag and time in the preference store, and sets or cancels an
 * alarm aimed at the notification receiver. When nothing is stored, the defaults are enabled at
 * 20:00. Each setter commits on its own, so a partly finished sequence of calls still leaves the
 * earlier values saved.
 */
package ru.quabenix.financialarchitect.ui.settings.reminder;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.receiver.NotificationReceiver;

public class ReminderScheduler {
    private Context context;

    public ReminderScheduler(Context context) {
        this.context = context;
    }

    /**
     * Picks the next occurrence on the clock of the stored hour and minute. For example, at 21:15
     * with 20:00 stored, 21 > 20, so one day is added, giving tomorrow at 20:00; at 19:59 the time
     * stays today.
     */
    private long computeNextTrigger() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int futureHour = getHour();
        int futureMinute = getMinute();
        // Today's reminder time has already passed, so schedule it for tomorrow
        if (hour > futureHour || hour == futureHour && minute >= futureMinute) {
            // An exact match, such as 20:00 now with 20:00 stored, also counts as passed, because
            // of the >= on minutes.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, futureHour);
        calendar.set(Calendar.MINUTE, futureMinute);
        return calendar.getTimeInMillis();
    }

    public void scheduleCancel() {
        // Builds the same receiver intent that scheduleNext passes to scheduleAlarm.
        Intent intent = new Intent(context, NotificationReceiver.class);
        AndroidUtils.cancelAlarm(context, intent);
    }

    int getHour() {
        return PreferenceStore.getInstance(context).getInt("reminder_time_hour", 20);
    }

    int getMinute() {
        return PreferenceStore.getInstance(context).getInt("reminder_time_minute", 0);
    }

    public boolean isEnabled() {
        return PreferenceStore.getInstance(context).getBoolean("reminder_enabled", true);
    }

    public void scheduleNext() {
        // Reads the flag from preferences, so setEnabled must come first when both are called.
        if (!isEnabled()) return;
        long millis = computeNextTrigger();
        Intent intent = new Intent(context, NotificationReceiver.class);
        AndroidUtils.scheduleAlarm(context, intent, millis);
    }

    public void setEnabled(boolean enabled) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        store.putBoolean2("reminder_enabled", enabled);
        store.commit();
    }

    public void setHour(int hour) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        store.putInt2("reminder_time_hour", hour);
        store.commit();
    }

    public void setMinute(int minute) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        store.putInt2("reminder_time_minute", minute);
        store.commit();
    }
}
