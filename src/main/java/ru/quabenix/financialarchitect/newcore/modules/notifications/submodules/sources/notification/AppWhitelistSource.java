/*
 * Decides which push messages are dropped, using a set of package names the user selects. The set
 * is stored in PreferenceStore together with an on/off switch. The default set is the union of
 * package names the parsers return from getCategories, and it applies when nothing is stored yet.
 * observeSelectableApps builds the sorted list of installed apps for selection, each marked with
 * whether it is already chosen. saveWhitelistAsync writes the user's choice back. The set and the
 * switch are volatile fields, replaced on the io scheduler and read by excludes.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.quabenix.financialarchitect.common.functional.Mapper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.events.NotificationMessage;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationFilter;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.AbstractTransactionParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.NotificationParsers;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;

/**
 * Фильтр пуш-уведомлений на основе вайтлиста
 */
public class AppWhitelistSource implements NotificationFilter {
	private volatile boolean enabled;
	private final Context context;
	private final PreferenceStore settings;
	private volatile Set<String> whitelist;
	private final Set<String> defaultWhitelist;

	/**
	 * This app's own package plus one fixed package name; their push messages are always excluded
	 * and they never appear in the selectable list.
	 */
	private final Set<String> systemAllowedPackages = new HashSet<>();

	/**
	 * Parsers that return null or an empty set add nothing.
	 */
	private Set<String> collectPackageNames(AbstractTransactionParser[] parsers) {
		Set<String> supportedPackageNames = new HashSet<>();
		for (AbstractTransactionParser parser : parsers) {
			Set<String> names = parser.getCategories();
			if (names != null && !names.isEmpty()) {
				supportedPackageNames.addAll(names);
			}
		}
		return supportedPackageNames;
	}

	private List<AppInfo> loadSelectableApps() {
		List<AppInfo> apps = filterInstalledApps(item -> {
			ApplicationInfo appInfo = item.applicationInfo;

			// Checks run in order: blocked packages first, then parser-supported ones, which are
			// listed even when they are system apps, then a filter for all other apps.
			if (systemAllowedPackages.contains(item.packageName)) {
				return false;
			} else if (defaultWhitelist.contains(item.packageName)) {
				return true;
			} else {
				// check for non-system and non-stub app
				final boolean isNonSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
				// A null versionName is treated as a stub package.
				final boolean isNonStubApp = item.versionName != null;
				if (!(isNonSystemApp && isNonStubApp)) {
					return false;
				}

				// From API 26, an app must also be in the productivity or undefined category to be
				// listed.
				if (Build.VERSION.SDK_INT >= 26) {
					return (isNonSystemApp && isNonStubApp && (appInfo.category == ApplicationInfo.CATEGORY_PRODUCTIVITY || appInfo.category == ApplicationInfo.CATEGORY_UNDEFINED));
				} else {
					return (isNonSystemApp && isNonStubApp);
				}
			}
		});

		// Sorting against defaultWhitelist puts parser-supported apps on top, not the user's
		// current selection.
		Collections.sort(apps, new AppInfo.AppComparator(defaultWhitelist));

		return apps;
	}

	private List<AppInfo> filterInstalledApps(Mapper<PackageInfo, Boolean> predicate) {
		PackageManager packageManager = context.getPackageManager();
		List<AppInfo> apps = new ArrayList<>();

		// Labels and icons are loaded for every matching package, which is why this work goes
		// through observeSelectableApps on the io scheduler.
		for (PackageInfo item : packageManager.getInstalledPackages(0)) {
			boolean matches = predicate.apply(item);

			if (matches) {
				AppInfo app = new AppInfo(
						item.packageName,
						item.applicationInfo.loadLabel(packageManager).toString(),
						item.applicationInfo.loadIcon(packageManager)
				);
				// Marks apps already in the current whitelist so the list shows the saved
				// selection.
				app.setSelected(whitelist.contains(item.packageName));
				apps.add(app);
			}
		}
		return apps;
	}

	@Override
	public boolean excludes(NotificationMessage message) {
		// Messages whose sender is not "Push" are left to the other filters.
		boolean isNotification = ("Push").equals(message.getSender());
		if (!isNotification) {
			return false;
		} else {
			// For a push message the title is compared as a package name. With the filter on,
			// com.example.app is kept only if it is whitelisted and not blocked. With the filter
			// off, every push message is excluded.
			return !enabled
					|| systemAllowedPackages.contains(message.getTitle())
					|| !whitelist.contains(message.getTitle());
		}
	}

	public AppWhitelistSource(Context context, PreferenceStore settings, NotificationParsers factory) {
		this.context = context;
		this.systemAllowedPackages.add(context.getPackageName());
		this.systemAllowedPackages.add("com.instagram.android");
		this.settings = settings;
		this.defaultWhitelist = collectPackageNames(factory.createParsers());
		// The switch defaults to on when nothing is stored.
		this.enabled = settings.getBoolean(KEY_ENABLED, true);
		this.whitelist = settings.getStringSet(KEY_WHITELIST);

		// Only null falls back to a copy of the defaults; any non-null stored set, even an empty
		// one, is used as is.
		if (whitelist == null) {
			whitelist = new HashSet<>(defaultWhitelist);
		}
	}

	public Single<List<AppInfo>> observeSelectableApps() {
		// Nothing runs until subscription, and then it runs on the io scheduler.
		return Single.fromCallable(this::loadSelectableApps)
				.subscribeOn(Schedulers.io());
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean hasNotificationAccess() {
		return NotificationParser.isListenerEnabled(context);
	}

	public io.reactivex.Completable setEnabledAsync(boolean enabled) {
		return io.reactivex.Completable.fromCallable(() -> {
			// Skips the write when the value is unchanged; otherwise the field changes first, then
			// the preference is committed.
			if (enabled != this.enabled) {
				this.enabled = enabled;

				settings.putBoolean2(KEY_ENABLED, enabled);
				settings.commit();
			}
			return null;
		}).subscribeOn(Schedulers.io());
	}

	public io.reactivex.Completable saveWhitelistAsync(List<AppInfo> list) {
		return io.reactivex.Completable.fromCallable(() -> {
			// Only selected items enter the new set, so selecting nothing saves an empty whitelist
			// that excludes every push message while the filter is on.
			Set<String> newWhitelist = new HashSet<>();

			for (AppInfo item : list) {
				if (item.isSelected()) {
					newWhitelist.add(item.getPackageName());
				}
			}
			// Set equality ignores order, so re-saving the same selection writes nothing. The
			// field gets a new set instead of being changed in place, so excludes sees either the
			// old set or the new one in full.
			if (!newWhitelist.equals(whitelist)) {
				this.whitelist = newWhitelist;
				settings.putStringSet2(KEY_WHITELIST, newWhitelist);
				settings.commit();
			}
			return null;
		}).subscribeOn(Schedulers.io());
	}

	private static final String KEY_ENABLED = "messages__notifications_enabled";
	private static final String KEY_WHITELIST = "messages__notifications_white_list_key";
}
