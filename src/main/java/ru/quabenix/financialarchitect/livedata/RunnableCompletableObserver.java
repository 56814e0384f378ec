/*
 * Fire-and-forget CompletableObserver: an error is logged, completion runs the optional action,
 * and both paths dispose the observer. empty() gives an observer with no action, for background
 * work whose result is ignored.
 */
package ru.quabenix.financialarchitect.livedata;

import io.reactivex.observers.DisposableCompletableObserver;

import ru.quabenix.financialarchitect.common.AppLogger;

public class RunnableCompletableObserver extends DisposableCompletableObserver {

    private Runnable action;


    private RunnableCompletableObserver(Runnable action) {
        this.action = action;
    }


    public static RunnableCompletableObserver empty() {
        return new RunnableCompletableObserver(null);
    }

    // region CompletableObserver

    @Override
    public void onError(Throwable e) {
        AppLogger.logException(e);
        dispose();
    }

    @Override
    public void onComplete() {
        if (action != null) {
            action.run();
        }
        dispose();
    }

    // endregion

}
