/*
 * Receives status bar notifications from the system, turns each one into messages through the
 * injected delegate, and passes them to AndroidParseService split by age. The connected flag is
 * set and cleared by the listener callbacks. It gates posted notifications and decides whether a
 * rebind intent triggers a reconnect. Rebind intents come from createRebindIntent, either sent
 * directly or by the two alarms that scheduleCheck sets. onStartCommand reconnects when
 * disconnected and changes foreground state only if the intent carries the foreground extra. The
 * delegate must be set before onCreate reads its foreground setting.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.common.NotificationBuilder;
import ru.quabenix.financialarchitect.util2.BlockingHelper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.AndroidParseService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;

/**
 * Слушает и обрабатывает добавление пуш-уведомлений.
 */

public class AndroidNotificationListenerService extends NotificationListenerService {
	/**
	 * Starts false, so a false request before any true one does nothing and stopForeground is
	 * never called.
	 */
	private boolean foreground;
	/**
	 * True only between onListenerConnected and onListenerDisconnected; notifications posted
	 * outside that window are dropped.
	 */
	private boolean connected = false;

	/**
	 * Must be non-null before onCreate calls updateForeground and before any notification is read.
	 */
	NotificationSource delegate;

	/**
	 * A null flag adds no foreground extra, so onStartCommand leaves the foreground state alone;
	 * TRUE or FALSE switches it.
	 */
	public static Intent createRebindIntent(Context context, Boolean v) {
		Intent intent = new Intent(context, AndroidNotificationListenerService.class);
		intent.setAction("ru.quabenix.financialarchitect.NOTIFICATION_LISTENER_SERVICE_REBIND");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (v != null) {
			intent.putExtra("foreground", v);
		}
		return intent;
	}

	/**
	 * A message counts as old when it was received earlier than exactly one day before now. For
	 * example, one received 30 hours ago goes to the old batch and one from 2 hours ago goes to
	 * the new batch. Each non-empty batch is enqueued once, with true for new and false for old.
	 */
	private void handleNotifications(Context context, List<NotificationMessage> notifications) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.DAY_OF_MONTH, -1);

		Date yesterday = calendar.getTime();

		List<NotificationMessage> oldMessages = new ArrayList<>();
		List<NotificationMessage> newMessages = new ArrayList<>();
		for (NotificationMessage notification : notifications) {
			if (notification.getReceivedAt().before(yesterday)) {
				oldMessages.add(notification);
			} else {
				newMessages.add(notification);
			}
		}

		if (!newMessages.isEmpty()) {
			AndroidParseService.enqueueSafely(context, newMessages, true);
		}
		if (!oldMessages.isEmpty()) {
			AndroidParseService.enqueueSafely(context, oldMessages, false);
		}
	}

	/**
	 * Acts only when the state changes, so repeating the current value does nothing.
	 */
	private void updateForeground(boolean requested) {
		if (foreground != requested) {
			foreground = requested;
			if (requested) {
				Log.d("Notification-Service", "startForeground");
				Context context = LocaleContextWrapper.wrapWithLocale(getApplicationContext());
				String name = context.getString(R.string.push_foreground_service_title);
				NotificationBuilder builder = new NotificationBuilder(context, 2, name);
				builder.smallIcon(R.drawable.ic_notification);
				builder.title(name);
				builder.sound(null);

				startForeground(4, builder.build());
			} else {
				Log.d("Notification-Service", "stopForeground");
				// Passing true also removes the foreground notification.
				stopForeground(true);
			}
		}
	}

	/**
	 * Sets two exact wake-up alarms, each sending a rebind intent with no foreground extra; below
	 * API 19 nothing is scheduled.
	 */
	public static void scheduleCheck(Context context) {
		Log.d("Notification-Service", "Schedule check after 5 and 15 sec");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= 19) {
			// Calendar is lenient, so a second past 59 rolls into the next minute: at 12:00:57
			// this sets second 62, which is 12:01:02.
			calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + 5);
			PendingIntent pendingIntentCheck1 = PendingIntent.getService(
					context,
					0,
					AndroidNotificationListenerService.createRebindIntent(context, null),
					0
			);
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentCheck1);

			// Adds 10 to the already shifted time, so the second alarm fires 15 seconds after the
			// call; in the example, 12:01:02 becomes 12:01:12.
			calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + 10);
			// другой requestCode, чтобы второй будильник не отменял первый
			PendingIntent pendingIntentCheck2 = PendingIntent.getService(
					context,
					1,
					AndroidNotificationListenerService.createRebindIntent(context, null),
					0
			);
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentCheck2);
		}
	}

	/**
	 * Disables and re-enables this service component without killing the app; tryReconnect runs
	 * this before asking for a rebind.
	 */
	private void toggleComponent() {
		Log.d("Notification-Service", "toggle");
		PackageManager packageManager = getPackageManager();
		packageManager.setComponentEnabledSetting(
				new ComponentName(this, AndroidNotificationListenerService.class),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP
		);
		packageManager.setComponentEnabledSetting(
				new ComponentName(this, AndroidNotificationListenerService.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP
		);
	}

	public void tryReconnect() {
		toggleComponent();
		Log.d("Notification-Service", "tryReconnect");
		// requestRebind exists only from API 24, so older versions get the component toggle alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			NotificationListenerService.requestRebind(new ComponentName(getApplicationContext(), AndroidNotificationListenerService.class));
		}
	}

	@Override
	public void onCreate() {
		// Injection runs first because updateForeground below reads delegate.
		AndroidInjection.inject(this);
		super.onCreate();
		com.google.firebase.FirebaseApp.initializeApp(this);
		com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

		BlockingHelper.reportUndelivered();

		Log.d("Notification-Service", "Created");
		updateForeground(delegate.getForeground());
	}

	@Override
	public void onListenerConnected() {
		connected = true;
		Log.d("Notification-Service", "Connected");
		List<NotificationMessage> allNotifications = new ArrayList<>();
		// A failure while reading active notifications is logged, and the messages read before it
		// are still handled.
		try {
			for (StatusBarNotification item : getActiveNotifications()) {
				allNotifications.addAll(delegate.readMessages(item, getApplicationContext()));
			}
		} catch (Exception ex) {
			AppLogger.logException(new Exception("catch", ex));
		}
		if (!allNotifications.isEmpty()) {
			handleNotifications(getApplicationContext(), allNotifications);
		}
	}

	@Override
	public void onListenerDisconnected() {
		connected = false;
		Log.d("Notification-Service", "Disconnected");
	}

	@Override
	public void onNotificationPosted(StatusBarNotification notification) {
		super.onNotificationPosted(notification);
		Log.d("Notification-Service", "Notification posted");
		// Notifications posted before the listener connects are skipped here; onListenerConnected
		// reads the ones still active.
		if (!connected) {
			return;
		}

		List<NotificationMessage> notifications = delegate.readMessages(notification, getApplicationContext());
		if (!notifications.isEmpty()) {
			handleNotifications(getApplicationContext(), notifications);
		}
	}

	@Override
	public void onNotificationPosted(StatusBarNotification notification, RankingMap rankingMap) {
		super.onNotificationPosted(notification, rankingMap);
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification notification) {
		super.onNotificationRemoved(notification);
		Log.d("Notification-Service", "Notification removed");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = "onStartCommand";
		Log.d("Notification-Service", action);

		// A sticky restart can deliver a null intent, so the intent and its action are checked
		// before use.
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals("ru.quabenix.financialarchitect.NOTIFICATION_LISTENER_SERVICE_REBIND")) {
				Log.d("Notification-Service", "Status check");
				if (!connected) {
					tryReconnect();
				}
				if (intent.hasExtra("foreground")) {
					updateForeground(intent.getBooleanExtra("foreground", false));
				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
}
