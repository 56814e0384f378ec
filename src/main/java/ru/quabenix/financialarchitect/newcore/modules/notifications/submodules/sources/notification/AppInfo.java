/*
 * Holds one installed app's package name, label and icon for a selection list, plus a mutable
 * selected flag. AppComparator orders these apps in three groups. Whitelisted package names come
 * first. Next come the rest whose package name or label contains bank or банк in any letter case.
 * Within each group, apps are sorted alphabetically by label.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification;

import android.graphics.drawable.Drawable;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class AppInfo {
	private final Drawable icon;
	private final String packageName;
	private final String label;
	/**
	 * Not set by the constructor, so it starts false until setSelected is called.
	 */
	private boolean selected;

	public AppInfo(String packageName, String label, Drawable icon) {
		this.packageName = packageName;
		this.label = label;
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getLabel() {
		return label;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Сначала приложения из вайтлиста, затем похожие на банковские, затем по названию.
	 */
	public static class AppComparator implements Comparator<AppInfo> {
		/**
		 * The surrounding wildcards let matches() accept the word anywhere, so a name like
		 * com.example.mybank matches.
		 */
		private final Pattern bankPattern = Pattern.compile(".*(bank|банк).*", Pattern.CASE_INSENSITIVE);
		private final Set<String> whitelist;
		/**
		 * One cache serves both package names and labels, keyed by the string itself; equal
		 * strings give equal results because the same pattern is applied.
		 */
		private final Map<String, Boolean> matchCache = new HashMap<>();

		public AppComparator(Collection<String> whitelist) {
			this.whitelist = new HashSet<>(whitelist);
		}

		/**
		 * The label is tested only when the package name does not match.
		 */
		private boolean matchesBankName(AppInfo item) {
			Boolean result = matchCache.get(item.packageName);

			if (result == null) {
				result = bankPattern.matcher(item.packageName).matches();
				matchCache.put(item.packageName, result);
			}
			if (result) {
				return true;
			} else {
				result = matchCache.get(item.label);
				if (result == null) {
					result = bankPattern.matcher(item.label).matches();
					matchCache.put(item.label, result);
				}
				return result;
			}
		}

		private boolean isWhitelisted(AppInfo item) {
			return whitelist.contains(item.packageName);
		}

		@Override
		public int compare(AppInfo a, AppInfo b) {

			boolean aWhitelisted = isWhitelisted(a);
			boolean bWhitelisted = isWhitelisted(b);

			if (!aWhitelisted && !bWhitelisted) {
				boolean aBankMatching = matchesBankName(a);
				boolean bBankMatching = matchesBankName(b);

				// When both or neither match, this empty branch falls through to label order.
				if (aBankMatching && bBankMatching
						|| !aBankMatching && !bBankMatching) {
				} else if (aBankMatching) {
					return -1;
				} else if (bBankMatching) {
					return 1;
				}
			} else if (aWhitelisted && !bWhitelisted) {
				return -1;
			} else if (bWhitelisted && !aWhitelisted) {
				return 1;
			}

			// Plain String.compareTo, so ordering is case-sensitive and upper-case Latin letters
			// sort before lower-case ones.
			return a.label.compareTo(b.label);
		}
	}
}
