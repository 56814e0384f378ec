/*
 * Static Android helpers that schedule and cancel broadcast alarms, convert display units, finish
 * a fragment's activity, report screen views to Google Analytics and hand out stable integer ids
 * per prefix and key. scheduleAlarm and cancelAlarm build the PendingIntent the same way, with
 * request code 0 and the same flags, so cancelling with an equal intent removes the alarm that was
 * set. The analytics tracker is created lazily once and then shared. The id counters are static
 * maps that last for the life of the process.
 */
package ru.quabenix.financialarchitect.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AppLogger;

public class AndroidUtils {
    /**
     * Created on first use by getTracker and reused afterwards.
     */
    private static Tracker tracker;

    /**
     * Maps "pair_key" to the id already handed out, so repeated calls with the same pair and key
     * return the same id.
     */
    private static Map<String, Integer> pairCounters = new HashMap<>();
    /**
     * Maps each pair prefix to its next unused id; the ids for each prefix start at 1.
     */
    private static Map<String, Integer> keyCounters = new HashMap<>();

    public static void cancelAlarm(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getSystemService may return null, and then there is nothing to cancel.
        if (alarmManager == null) {
            return;
        }
        // Request code 0 and these flags mirror scheduleAlarm, so the PendingIntent resolves to
        // the one set there and cancel removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }

    // Convert dp to pixels
    public static int dpToPx(float dp, Context context) {
        // The cast truncates: 1.5 dp at density 2.625 is 3.9375 px, returned as 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void finishActivity(Fragment fragment) {
        // Does nothing for a null fragment or for one not attached to an activity.
        if (fragment != null && fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }

    /**
     * synchronized so that concurrent first calls create only one tracker.
     */
    private static synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            // The tracker's configuration comes from the global_tracker XML resource.
            tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
            tracker.enableAutoActivityTracking(true);
            tracker.enableExceptionReporting(true);
        }

        return tracker;
    }

    /**
     * Getting next unique id for pair and key. For example if called with pair 'loader', key 'tag1'
     * that chunk will be like "loader_tag1"
     */
    public static int nextId(String pair, String key) {
        // The joined name is the lookup key, so pair "a_b" with key "c" and pair "a" with key
        // "b_c" map to the same id.
        String name = pair + "_" + key;
        // Id already generated
        if (pairCounters.get(name) != null) {
            return pairCounters.get(name);
        }

        // First id for this prefix
        if (keyCounters.get(pair) == null) {
            // Example: the first call for pair "loader" returns 1 and stores 2 as that prefix's
            // next id, so the next new key under "loader" gets 2.
            Integer current = 1;
            keyCounters.put(pair, current + 1);
            pairCounters.put(name, current);
            return current;
        }

        // Next id for this prefix
        Integer current = keyCounters.get(pair);
        // The prefix counter advances before returning, so each new key under that prefix gets a
        // distinct id.
        keyCounters.put(pair, current + 1);
        pairCounters.put(name, current);
        return current;
    }

    public static int nextLoaderId(String tag) {
        // All loader ids share the "loader" prefix, so each tag maps to one id for the life of the
        // process.
        return nextId("loader", tag);
    }

    public static void scheduleAlarm(Context context, Intent intent, long triggerTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // Marks the broadcast as coming from background work and lets it reach packages in the
        // stopped state.
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Uses the same request code and flags as cancelAlarm; with FLAG_UPDATE_CURRENT an equal
        // intent reuses the existing PendingIntent, so rescheduling replaces the alarm instead of
        // adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and later the alarm may fire anywhere in the 15 seconds after triggerTime;
            // triggerTime is wall-clock milliseconds and the alarm wakes the device.
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, triggerTime, 15 * 1000, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }

    // Convert sp to dp, the unit in which the charts take text sizes
    public static int spToDp(float sp, Context context) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
        // Converts sp to px with the font scale, then px to dp, truncating; with a font scale of 1
        // the result equals sp.
        return (int) com.github.mikephil.charting.utils.Utils.convertPixelsToDp(px);
    }

    /**
     * Send screen name to google analytics
     *
     * @param screenName appropriate screen name
     */
    public static void sendScreenName(Fragment fragment, String screenName) {
        // Skips reporting for a null fragment or for one not attached to an activity, since the
        // tracker is built from its context.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }

        // Analytics failures are logged and caught here, so they do not reach the caller.
        try {
            Tracker tracker = getTracker(fragment.getContext());
            tracker.setScreenName(screenName);
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Callback that receives a Menu to prepare.
     */
    public interface MenuCallback {
        void prepareMenu(Menu menu);
    }
}
