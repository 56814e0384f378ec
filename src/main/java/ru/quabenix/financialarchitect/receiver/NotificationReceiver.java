/*
 * Shows the reminder notification when its broadcast arrives, then asks ReminderScheduler to book
 * the following reminder, so each delivery arms the next one. Tapping the notification opens
 * MainActivity on the home tab with sound and auto-cancel set.
 */
package ru.quabenix.financialarchitect.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.common.NotificationBuilder;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.settings.reminder.ReminderScheduler;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Wrapping comes first so the getString calls below resolve the title and text in the
        // locale LocaleContextWrapper applies, not the raw context's.
        context = LocaleContextWrapper.wrapWithLocale(context);
        String titleNotification = context.getString(R.string.reminderNotificationTitle);
        String textNotification = context.getString(R.string.reminderNotificationText);

        Intent intentOpen = new Intent(context, MainActivity.class);
        // MainActivity reads open_tab to choose which tab to show; here it is the home tab's id.
        intentOpen.putExtra("open_tab", R.id.home);
        // The push notification uses request code 0 for the same activity.
        // A separate request code keeps FLAG_UPDATE_CURRENT from replacing the push's extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, 3, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationBuilder builder = new NotificationBuilder(context);
        builder.smallIcon(R.drawable.ic_notification);
        builder.title(titleNotification);
        builder.text(textNotification);
        builder.contentIntent(pIntent);
        builder.autoCancel(true);
        builder.sound(Settings.System.DEFAULT_NOTIFICATION_URI);
        // Id 3 is distinct from the push notification's id 2, so the two notifications are posted
        // under separate ids.
        int notificationId = 3;
        builder.show(notificationId);

        // Scheduling happens after the notification is shown, so every fired reminder books its
        // successor.
        ReminderScheduler scheduler = new ReminderScheduler(context);
        scheduler.scheduleNext();
    }
}
