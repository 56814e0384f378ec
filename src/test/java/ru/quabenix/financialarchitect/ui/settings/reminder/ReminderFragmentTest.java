/*
 * Walks a reminder through its whole path in one test: set in the reminder screen, armed with
 * AlarmManager, posted as a notification when the alarm fires, and armed again by the boot
 * broadcast. The screen is built from the intent Navigator asked MainActivity to start. Each step
 * idles the main looper so that the broadcast receivers have run before anything is checked.
 */
package ru.quabenix.financialarchitect.ui.settings.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.common.widget.time.EditTime;

@RunWith(RobolectricTestRunner.class)
public class ReminderFragmentTest {

    /** The set time is armed with AlarmManager, the alarm posts the reminder, and a boot re-arms it. */
    @Test
    public void reminderIsArmedPostedAndRearmedAfterBoot() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = (MainActivity) AndroidHost.launch();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        Navigator.openReminder(home);
        // The reminder screen is built by hand from the intent MainActivity recorded, then taken
        // through setup.
        ActivityController<ContainerActivity> screen =
                Robolectric.buildActivity(ContainerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ((EditTime) screen.get().findViewById(R.id.time)).setTime(7, 30);
        // The alarm is only looked for after the pause, which is the point at which the screen is
        // expected to have armed it.
        screen.pause();

        // Robolectric keeps the alarms of each Context apart: the screen's holds what it armed
        AlarmManager alarms = (AlarmManager) screen.get().getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm reads the alarm without removing it, so fireAlarm can still use
        // it below.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Firing sends the alarm's PendingIntent. Idling the looper then lets its receiver post
        // the notification.
        shadowOf(alarms).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        // The notification is fetched by id 3 from the application's NotificationManager shadow.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(3);
        assertEquals(app.getString(R.string.reminderNotificationTitle), shown.extras.getString(Notification.EXTRA_TITLE));

        AlarmManager system = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The application's AlarmManager starts empty. This proves the alarm found after the boot
        // broadcast was armed by the boot handling and not by the screen.
        assertNull(shadowOf(system).peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(system).peekNextScheduledAlarm());
    }
}
