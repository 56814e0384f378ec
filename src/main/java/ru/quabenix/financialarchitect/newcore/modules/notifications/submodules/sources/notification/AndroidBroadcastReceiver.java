/*
 * Restarts the notification listener service with a rebind intent that carries no foreground
 * extra, and does so only when some component of this app holds notification access.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Запускает сервис прослушивания пуш-уведомлений, если доступ к уведомлениям предоставлен.
 */

public class AndroidBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (NotificationParser.isListenerEnabled(context)) {
			context.startService(AndroidNotificationListenerService.createRebindIntent(context, null));
		}
	}
}
