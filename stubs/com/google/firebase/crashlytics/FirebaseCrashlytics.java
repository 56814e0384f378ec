// Stand-in for Firebase Crashlytics (firebase-crashlytics, not served here): sends nothing. It keeps
// the exceptions it is handed in memory, so that a test can see that an error reached it.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recordedExceptions = new ArrayList<>();
    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void log(String message) {
        // not kept: messages go nowhere
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) {
            throw new NullPointerException("throwable");
        }
        recordedExceptions.add(throwable);
    }

    /** Not in the real library: the exceptions handed to recordException, oldest first. */
    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(recordedExceptions);
    }
}
