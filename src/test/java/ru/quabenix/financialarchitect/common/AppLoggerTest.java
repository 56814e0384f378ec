/*
 * Launches the app and passes an IllegalStateException that ErrorHandler does not recognise. It
 * then checks that this same instance is among the exceptions FirebaseCrashlytics recorded.
 */
package ru.quabenix.financialarchitect.common;

import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quabenix.financialarchitect.AndroidHost;
import ru.quabenix.financialarchitect.core.error.ErrorHandler;

@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {

    /** An error the app's handler does not recognise is handed to crash reporting. */
    @Test
    public void unknownErrorReachesCrashReporting() {
        IllegalStateException error = new IllegalStateException("broken");
        new ErrorHandler().handle(AndroidHost.launch(), error);
        assertTrue(FirebaseCrashlytics.getInstance().getRecordedExceptions().contains(error));
    }
}
