/*
 * Turns one status bar notification into a list of ParsedNotification entries, each with a package
 * name, app label, text and time. parseNotification picks the path from the notification's
 * template extra. Picture and media styles give no entries. Inbox and messaging styles give one
 * entry per line or message through parseTextLines and parseMessages. Everything else, including a
 * failure in those two, gives one entry from buildSingle. All text goes through joinText, which
 * puts a title and a body on separate lines. isListenerEnabled is a separate static check of
 * whether this app holds notification access.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.media.app.NotificationCompat.MediaStyle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.util.StringUtils;

/**
 * Парсит пуш уведомления
 */

public class NotificationParser {
	/**
	 * Each key uses the platform constant where the API level defines it, and a literal key
	 * otherwise.
	 */
	private static final String textLinesKey = Build.VERSION.SDK_INT >= 16 ? Notification.EXTRA_TEXT_LINES : "android.textLines";
	private static final String templateKey = Build.VERSION.SDK_INT >= 21 ? Notification.EXTRA_TEMPLATE : "android.template";
	private static final String bigTextKey = Build.VERSION.SDK_INT >= 16 ? Notification.EXTRA_BIG_TEXT : "android.bigText";
	private static final String messagesKey = Build.VERSION.SDK_INT >= 24 ? Notification.EXTRA_MESSAGES : "android.messages";

	private static final String inboxStyleClassName = Notification.InboxStyle.class.getName();

	private static final String compatInboxStyleClassName = androidx.core.app.NotificationCompat.InboxStyle.class.getName();

	private static final String compatMessagingStyleClassName = androidx.core.app.NotificationCompat.MessagingStyle.class.getName();

	/**
	 * Null below API 24, and equals(null) is false, so on those versions only the compat class
	 * name can match.
	 */
	private static String messagingStyleClassName = Build.VERSION.SDK_INT >= 24 ? Notification.MessagingStyle.class.getName() : null;

	private static final String bigPictureStyleClassName = Notification.BigPictureStyle.class.getName();

	private static final String compatBigTextStyleClassName = androidx.core.app.NotificationCompat.BigTextStyle.class.getName();

	/**
	 * Null below API 21; as above, only the compat media class can then match.
	 */
	private static String mediaStyleClassName = Build.VERSION.SDK_INT >= 21 ? Notification.MediaStyle.class.getName() : null;

	private static final String compatMediaStyleClassName = MediaStyle.class.getName();

	/**
	 * An empty or null part is dropped along with its separator. For example, Bank and Paid 100
	 * give Bank, a newline, then Paid 100; null and Paid 100 give Paid 100; two nulls give an
	 * empty string, never null.
	 */
	private String joinText(String title, String text) {
		if (title == null || title.isEmpty()) {
			title = "";
		}

		if (text != null && !text.isEmpty()) {
			if (!title.isEmpty()) {
				title += "\n";
			}
			title += text;
		}
		return title;
	}

	/**
	 * A package the PackageManager cannot find gets the label (unknown) instead of an exception.
	 */
	private String lookupAppLabel(Context context, String packageName) {
		PackageManager packageManager = context.getApplicationContext().getPackageManager();
		ApplicationInfo info = null;

		try {
			info = packageManager.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException ignore) {}

		return String.valueOf(info != null
				? packageManager.getApplicationLabel(info)
				: "(unknown)");
	}

	/**
	 * Returns null when the extra is absent; callers treat null the same as an empty array.
	 */
	private Parcelable[] getParcelableMessages(StatusBarNotification notification) {
		Notification legacyNotification = notification.getNotification();
		return legacyNotification.extras.getParcelableArray(messagesKey);
	}

	/**
	 * Prefers the expanded text and falls back to the normal text; null when neither is set, which
	 * joinText treats as empty.
	 */
	private String getBigText(Notification notification) {
		CharSequence val = notification.extras.getCharSequence(bigTextKey);
		if (val == null) {
			// fallback
			val = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
		}
		return val != null ? val.toString() : null;
	}

	/**
	 * Prefers the expanded title and falls back to the normal title; may return null.
	 */
	private String getBigTitle(Notification notification) {
		CharSequence val = notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG);
		if (val == null) {
			// fallback
			val = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
		}
		return val != null ? val.toString() : null;
	}

	private String getTemplate(StatusBarNotification notification) {
		Notification legacyNotification = notification.getNotification();
		return legacyNotification.extras.getString(templateKey);
	}


	/**
	 * Reads the colon-separated component names in the enabled_notification_listeners secure
	 * setting. Returns true as soon as one of them belongs to this app's package, whichever
	 * component it is. A missing or empty setting counts as disabled, and entries that do not
	 * parse are skipped.
	 */
	public static boolean isListenerEnabled(Context context) {
		String packageName = context.getApplicationContext().getPackageName();
		String enabledListeners = Settings.Secure.getString(context.getContentResolver(),
				"enabled_notification_listeners");
		if (!TextUtils.isEmpty(enabledListeners)) {
			String[] names = enabledListeners.split(":");
			for (String name : names) {
				final ComponentName componentName = ComponentName.unflattenFromString(name);
				if (componentName != null) {
					if (TextUtils.equals(packageName, componentName.getPackageName())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private ParsedNotification buildSingle(StatusBarNotification notification, Context context) {
		Notification legacyNotification = notification.getNotification();
		String packageName = notification.getPackageName();

		String title = getBigTitle(legacyNotification);
		String text = getBigText(legacyNotification);

		// The time is the notification's own when field, not the moment it was read.
		return new ParsedNotification(
				packageName,
				lookupAppLabel(context, packageName),
				joinText(title, text),
				new Date(legacyNotification.when)
		);
	}

	/**
	 * Reads the messages extra, joining each bundle's text lines with newlines. Without it, each of
	 * the notification's own text lines gives an entry under the big title, and with neither, one
	 * single entry comes out.
	 */
	private List<ParsedNotification> parseTextLines(StatusBarNotification notification, Context context) {
		Parcelable[] messages = getParcelableMessages(notification);
		List<ParsedNotification> list = new ArrayList<>();

		if (messages == null || messages.length == 0) {
			Notification legacyNotification = notification.getNotification();
			CharSequence[] lines = legacyNotification.extras.getCharSequenceArray(textLinesKey);
			if (lines == null || lines.length == 0) {
				list.add(buildSingle(notification, context));
			} else {
				String packageName = notification.getPackageName();
				String appLabel = lookupAppLabel(context, packageName);
				String title = getBigTitle(legacyNotification);

				// Every line shares the big title and the notification's time, so three lines give
				// three entries with the same title and time.
				for (CharSequence line : lines) {
					list.add(new ParsedNotification(
							packageName,
							appLabel,
							joinText(title, String.valueOf(line)),
							new Date(legacyNotification.when)
					));
				}
			}
		} else {
			String packageName = notification.getPackageName();
			String appLabel = lookupAppLabel(context, packageName);

			for (Parcelable msg : messages) {
				// Each element is cast to Bundle, so a non-Bundle element throws;
				// parseNotification catches that and falls back to buildSingle.
				Bundle obj = (Bundle) msg;

				String title = obj.getString(Notification.EXTRA_TITLE_BIG);
				String text = StringUtils.join("\n", obj.getStringArray(textLinesKey));
				// A bundle without a time key gives 0, which is the start of the epoch.
				list.add(new ParsedNotification(
						packageName,
						appLabel,
						joinText(title, text),
						new Date(obj.getLong("time"))
				));
			}
		}
		return list;
	}

	private List<ParsedNotification> parseMessages(StatusBarNotification notification, Context context) {
		Parcelable[] messages = getParcelableMessages(notification);
		List<ParsedNotification> list = new ArrayList<>();

		if (messages == null || messages.length == 0) {
			list.add(buildSingle(notification, context));
		} else {
			String packageName = notification.getPackageName();
			String appLabel = lookupAppLabel(context, packageName);

			for (Parcelable msg : messages) {
				Bundle obj = (Bundle) msg;

				// The sender becomes the first line and the message text the second.
				String sender = obj.getString("sender");
				String text = obj.getString("text");
				list.add(new ParsedNotification(
						packageName,
						appLabel,
						joinText(sender, text),
						new Date(obj.getLong("time"))
				));
			}
		}

		return list;
	}

	public List<ParsedNotification> parseNotification(StatusBarNotification notification, Context context) {
		List<ParsedNotification> list = new ArrayList<>();
		if (Build.VERSION.SDK_INT < 19) {
			return list;
		}

		String template = getTemplate(notification);

		// A notification without a template goes straight to buildSingle.
		if (template != null) {
			if (
				// неизвестные типы с картинками
					template.equals(bigPictureStyleClassName)
							|| template.equals(androidx.core.app.NotificationCompat.BigPictureStyle.class.getName())
							|| template.equals(mediaStyleClassName)
							|| template.equals(compatMediaStyleClassName)) {
				return list;
			}

			// If either helper throws, nothing has been added yet, so after logging the code falls
			// through and returns exactly one entry from buildSingle.
			try {
				// поддерживаемые типы с сообщениями
				if (template.equals(inboxStyleClassName) || template.equals(compatInboxStyleClassName)) {
					list.addAll(parseTextLines(notification, context));
					return list;
				} else if (template.equals(messagingStyleClassName) || template.equals(compatMessagingStyleClassName)) {
					list.addAll(parseMessages(notification, context));
					return list;
				}
			} catch (Exception ex) {
				AppLogger.logException(ex);
			}
		}

		list.add(buildSingle(notification, context));
		return list;
	}

	/**
	 * Immutable result of parsing; one notification can produce several of these.
	 */
	public static class ParsedNotification {
		private final String packageName;
		private final String appLabel;
		private final String text;
		private final Date time;

		public ParsedNotification(String packageName, String appLabel, String text, Date time) {
			this.packageName = packageName;
			this.appLabel = appLabel;
			this.text = text;
			this.time = time;
		}

		public String getPackageName2() {
			return packageName;
		}

		public Date getTime() {
			return time;
		}

		public String getAppLabel() {
			return appLabel;
		}

		public String getText() {
			return text;
		}
	}
}
