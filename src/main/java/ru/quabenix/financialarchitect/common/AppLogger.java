/*
 * Sends log messages and exceptions to Firebase Crashlytics, or writes them to logcat under one
 * tag when debug mode is on. Every call first writes a verbose marker line. If the Crashlytics
 * call throws, that error is logged and the original message or exception still goes to logcat, so
 * a failed upload does not drop it.
 */
package ru.quabenix.financialarchitect.common;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AppLogger {
    private final static String TAG = "finArchLogger";
    private static boolean debugMode = false;

    public static void logMessage(String message) {
        Log.v(TAG, "log message");
        if (debugMode) {
            Log.d(TAG, message);
        } else {
            try {
                FirebaseCrashlytics.getInstance().log(message);
                Log.v(TAG, "message sent to firebase");
            } catch (Exception ex) {
                Log.e(TAG, "message can not be sent to firebase", ex);
                Log.d(TAG, message);
            }
        }
    }

    public static void logException(Throwable ex) {
        Log.v(TAG, "log exception");
        if (debugMode) {
            Log.d(TAG, "debugging", ex);
        } else {
            try {
                FirebaseCrashlytics.getInstance().recordException(ex);
                Log.v(TAG, "exception sent to firebase");
            } catch (Exception innerEx) {
                Log.e(TAG, "exception can not be sent to firebase", innerEx);
                Log.d(TAG, "debugging", ex);
            }
        }
    }
}
