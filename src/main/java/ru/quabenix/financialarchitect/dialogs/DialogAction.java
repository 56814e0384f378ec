/*
 * Base for one-shot dialog flows bound to a fragment. A subclass implements run and ends by
 * calling confirm, succeed, fail or cancel. Each of these runs the beforeStart hook first and then
 * its own optional callback. The setters return this so callers can chain them before calling run.
 */
package ru.quabenix.financialarchitect.dialogs;

import androidx.fragment.app.Fragment;

import io.reactivex.functions.Consumer;

public abstract class DialogAction {

    protected final Fragment fragment;

    private Consumer<Throwable> errorHandler;
    private Runnable onCancel;
    private Runnable onSuccess;
    private Runnable onConfirm;
    private Runnable beforeStart;

    public DialogAction(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * confirm means the positive action finished; succeed is the neutral finish used for cancel or
     * dismiss paths in subclasses.
     */
    protected void confirm() {
        runBeforeStart();
        if (onConfirm != null)
            onConfirm.run();
    }

    protected void succeed() {
        runBeforeStart();
        if (onSuccess != null)
            onSuccess.run();
    }

    /**
     * With no handler set, the failure goes only to beforeStart. An exception thrown by the
     * handler is printed, not rethrown.
     */
    protected void fail(Throwable thr) {
        runBeforeStart();
        if (errorHandler != null) {
            try {
                errorHandler.accept(thr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // runs ahead of every outcome callback
    protected void runBeforeStart() {
        if (beforeStart != null) {
            beforeStart.run();
        }
    }

    protected void cancel() {
        runBeforeStart();
        if (onCancel != null) onCancel.run();
    }

    public DialogAction setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
        return this;
    }

    public DialogAction setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }

    public DialogAction setErrorHandler(Consumer<Throwable> errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    public DialogAction setBeforeStart(Runnable beforeStart) {
        this.beforeStart = beforeStart;
        return this;
    }

    public DialogAction setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
        return this;
    }

    public abstract void run();
}
