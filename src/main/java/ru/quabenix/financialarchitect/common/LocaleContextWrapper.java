/*
 * Applies the stored language, time-zone offset and night mode to a Context, and resolves theme
 * attributes to concrete resources. wrapWithLocale reads DeviceInfo and updates process-wide
 * defaults: Locale, DateUtils and the AppCompat night mode. It then returns a wrapper around a
 * context whose configuration carries the chosen locale. resolveColor and resolveStringArray
 * follow a theme attribute to the resource it points at.
 */
package ru.quabenix.financialarchitect.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;

public class LocaleContextWrapper extends ContextWrapper {
    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static int resolveColor(Context context, int resolveId) {
        // An attribute id of zero means none, so this gives color 0 (and the array method below an
        // empty array) instead of attempting a lookup.
        if (resolveId == 0) return 0;

        TypedValue typedValue = new TypedValue();
        // Following references leaves the final resource id in resourceId, which the color lookup
        // then loads.
        context.getTheme().resolveAttribute(resolveId, typedValue, true);
        return ContextCompat.getColor(context, typedValue.resourceId);
    }

    public static String[] resolveStringArray(Context context, int resolveId) {
        if (resolveId == 0) return new String[0];

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(resolveId, typedValue, true);
        return context.getResources().getStringArray(typedValue.resourceId);
    }

    public static int themeStyleId(String themeAlias) {
        // Only the alias green selects the green style; any other alias falls through to purple,
        // while a null alias throws from the string switch.
        switch (themeAlias) {
            case "green":
                return R.style.AppThemeGreen;
            case "purple":
            default:
                return R.style.AppThemePurple;
        }
    }

    public static Context wrapWithLocale(Context context) {
        final DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        final Locale locale = new Locale(deviceInfo.getLocale());
        DateUtils.setTimeZoneOffset(deviceInfo.getCustomOffset());

        int currentNightMode =
                deviceInfo.getDarkThemeMode();
        Resources resources = context.getResources();
        // Works on a copy, so the newer branches build a new context without altering the base
        // resources.
        Configuration configuration = new Configuration(resources.getConfiguration());

        Locale.setDefault(locale);
        DateUtils.setLocale(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context = context.createConfigurationContext(configuration);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } else {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        }

        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(currentNightMode);
        return new LocaleContextWrapper(context);
    }
}
