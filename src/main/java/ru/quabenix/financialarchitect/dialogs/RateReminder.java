/*
 * Asks the user to rate the app once enough time has passed since first use, storing both the
 * rated flag and the next reminder time in preferences. The constructor reads these values and, on
 * first run within 30 days of the earliest create time, schedules the first reminder. run shows
 * the dialog only when the fragment is attached, the app is not rated and the reminder time has
 * passed. Each button, and the dismiss listener, writes back either the rated flag or a new
 * reminder time.
 */
package ru.quabenix.financialarchitect.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.services.AnalyticalService;

public class RateReminder extends DialogAction {

    private static final String IS_RATED = "is_rated";
    /**
     * The reminder time is stored as a decimal string of epoch milliseconds; 0 means none is
     * scheduled.
     */
    private static final String RATE_REMIND = "rate_remind";
    // 30 days
    private static final long RATE_REMIND_THRESHOLD = 2592000000L;
    // 2 days
    private static final long REMIND_DELAY_TWO_DAYS = 172800000L;
    private static final long REMIND_DELAY_ONE_HOUR = 3600000L;

    /**
     * Holds the shared preferences and tracker so each screen can get a reminder with just its
     * fragment.
     */
    public static class RateReminderFactory {

        private final PreferenceStore prefs;
        private final AnalyticalService launchTracker;

        public RateReminderFactory(PreferenceStore prefs, AnalyticalService launchTracker) {
            this.prefs = prefs;
            this.launchTracker = launchTracker;
        }

        public RateReminder create(Fragment screen) {
            return new RateReminder(screen, prefs, launchTracker);
        }
    }

    private final PreferenceStore prefs;
    private boolean rated;
    private long rateRemindTime;

    public RateReminder(Fragment fragment, PreferenceStore prefs, AnalyticalService launchTracker) {
        super(fragment);
        this.prefs = prefs;
        rated = prefs.getBoolean(IS_RATED, false);
        rateRemindTime = Long.parseLong(prefs.getString(RATE_REMIND, "0"));
        // Example: first created 10 days ago, so 10 < 30 days, and the reminder is set to now plus
        // 30 days. If the app was created more than 30 days ago, the value stays 0 and is not
        // saved, so run may prompt at once.
        if (rateRemindTime == 0) {
            long now = System.currentTimeMillis();
            long createTime = launchTracker.getMinCreateTime();
            if (now - createTime < RATE_REMIND_THRESHOLD) {
                rateRemindTime = now + RATE_REMIND_THRESHOLD;
                prefs.putString2(RATE_REMIND, Long.toString(rateRemindTime));
                prefs.commit();
            }
        }
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // rateRemindTime >= now means the scheduled time is still in the future.
        if (!fragment.isAdded() || rated || rateRemindTime >= now) return;
        String appName = fragment.getString(R.string.appName);
        Context ctx = fragment.getContext();
        String pkgName = ctx.getPackageName();
        AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
        builder.title(fragment.getString(R.string.rate) + " " + appName);
        builder.message(fragment.getString(R.string.rateMessage, appName));
        builder.positiveButtonRes(R.string.rateNow, (dialog, which) -> {
            // Tries the store app's market scheme first and falls back to the web store page if no
            // activity handles it.
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            if (fragment.isAdded()) {
                try {
                    fragment.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName)));
                }
            }
            // Both rate-now and no-thanks set IS_RATED, so instances created afterwards return
            // early from run.
            prefs.putBoolean2(IS_RATED, true);
            prefs.commit();
        });
        builder.negativeButtonRes(R.string.noThanks, (dialog, which) -> {
            prefs.putBoolean2(IS_RATED, true);
            prefs.commit();
        });
        // A one-element array lets the button lambda set a flag that the dismiss lambda reads.
        final boolean[] laterChosen = {false};
        builder.neutralButtonRes(R.string.later, (dialog, which) -> {
            laterChosen[0] = true;
            // now is the time run started, so "later" means two days after the dialog opened.
            prefs.putString2(RATE_REMIND, Long.toString(now + REMIND_DELAY_TWO_DAYS));
            prefs.commit();
        });
        builder.onDismiss(di -> {
            // Unless "later" was chosen, the next prompt is set to one hour after run() started.
            if (laterChosen[0]) return;
            // This also runs after rate-now or no-thanks, but instances created later read
            // IS_RATED and skip the prompt anyway.
            prefs.putString2(RATE_REMIND, Long.toString(now + REMIND_DELAY_ONE_HOUR));
            prefs.commit();
        });
        builder.create().show();
    }
}
