/*
 * Shows a localized toast for an error: a specific message when a SQLite failure reports integer
 * overflow, a generic message for anything else, and nothing for null.
 */
package ru.quabenix.financialarchitect.util;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class ErrorReporter {
    public static void showError(Context context, Throwable throwable) {
        if (throwable == null) {
            return;
        }
        context = LocaleContextWrapper.wrapWithLocale(context);
        int resId = R.string.unknownErrorOccurred;
        // Overflow is detected by a substring of the message, so the SQLiteException must carry a
        // message.
        if (throwable instanceof SQLiteException && throwable.getMessage().contains("integer overflow")) {
            resId = R.string.errorTooBigNumbers;
        }
        UiHelper.showToastRes(context, resId);
    }
}
