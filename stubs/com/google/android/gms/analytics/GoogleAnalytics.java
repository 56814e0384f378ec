// Stand-in for Google Analytics (play-services-analytics, not served here): the entry point that
// hands out trackers. It records nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the given configuration resource (the resource is not read). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
