/*
 * Sends a throwable first through handlers registered per exception type, trying them in
 * registration order, and falls back to built-in reactions when no handler claims it. A handler
 * claims an error by returning true. If a handler throws, its exception is printed and the loop
 * moves on to the next matching handler. Unclaimed errors get one of four fallbacks: a toast for
 * SQLite integer overflow, a toast for host lookup or socket timeouts, a MainActivity launch with
 * an update action for FailedDependencyException, or a log entry plus a generic toast for anything
 * else.
 */
package ru.quabenix.financialarchitect.core.error;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import io.reactivex.functions.Function;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.service.network.ApiCall;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class ErrorHandler {
    /**
     * LinkedHashMap keeps handlers in the order they were registered. Registering the same class
     * again replaces its handler but keeps its original place in that order.
     */
    private Map<Class, Function<Throwable, Boolean>> handlers = new LinkedHashMap<>();

    /**
     * Returns this so that registrations can be chained.
     */
    public ErrorHandler register(Class type, Function<Throwable, Boolean> handler) {
        handlers.put(type, handler);
        return this;
    }

    public void handle(Context context, Throwable exception) {
        if (exception == null) {
            return;
        }
        for (Map.Entry<Class, Function<Throwable, Boolean>> handlerEntry : handlers.entrySet()) {
            // isInstance also matches subclasses, so a handler registered for a supertype sees
            // every subtype.
            if (handlerEntry.getKey().isInstance(exception)) {
                try {
                    // A false result lets later matching handlers run, and then the built-in
                    // fallbacks.
                    if (handlerEntry.getValue().apply(exception)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (exception instanceof SQLiteException && exception.getMessage().contains("integer overflow")) {
            UiHelper.showToastRes(context, R.string.errorTooBigNumbers);
        } else if (exception instanceof UnknownHostException || exception instanceof SocketTimeoutException) {
            UiHelper.showToastRes(context, R.string.checkInternet);
        } else if (exception instanceof ApiCall.FailedDependencyException) {
            // With FLAG_ACTIVITY_SINGLE_TOP, a MainActivity already on top of the task receives
            // this intent instead of a new instance being created.
            context.startActivity(new Intent().addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).setAction("ru.sample_developer.financialarchitect.UPDATE").setClass(context, MainActivity.class));
        } else {
            AppLogger.logException(exception);
            // Only this branch checks for a missing context, and the exception is logged even when
            // there is no context.
            if (context != null) {
                UiHelper.showToastRes(context, R.string.unknownErrorOccurred);
            }
        }
    }
}
