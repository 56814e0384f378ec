/*
 * Sends each message to the Android log at debug level.
 */
package ru.quabenix.financialarchitect.logging;

import android.util.Log;

public class LogcatLogger implements Logger {

    @Override
    public void log(String tag, String msg) {
        Log.d(tag, msg);
    }

}
