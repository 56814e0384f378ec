/*
 * Confirms and then deletes one item through a repository, reporting the outcome through the
 * DialogAction callbacks. run first awaits the repository's toCompletable check for the item and
 * opens the yes/no dialog only if that succeeds. OK shows progress and awaits the delete, then
 * calls confirm or fail. Cancel, or a dismiss without any answer, calls succeed.
 */
package ru.quabenix.financialarchitect.dialogs;

import androidx.fragment.app.Fragment;

import io.reactivex.functions.Function;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.fragment.base.FragmentHost;
import ru.quabenix.financialarchitect.livedata.CompletableLiveData;
import ru.quabenix.financialarchitect.services.ThrowingCompletableAction;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class DeleteConfirm<E> extends DialogAction {

    protected final E item;
    private final ThrowingCompletableAction<E> repository;
    private final Function<E, String> labelFunction;
    /**
     * Set by either button so that the dismiss listener can tell a button close from a back or
     * outside dismissal, and does not fire succeed a second time.
     */
    private boolean answered;

    public DeleteConfirm(Fragment screen, ThrowingCompletableAction<E> repository, E item,
                         Function<E, String> labelFunction) {
        super(screen);
        this.repository = repository;
        this.item = item;
        this.labelFunction = labelFunction;
        // Hosts that implement FragmentHost receive failures; other fragments get no error handler
        // unless one is set later.
        if (screen instanceof FragmentHost) {
            setErrorHandler(((FragmentHost) screen)::handleError);
        }
    }

    private void showConfirm() {
        answered = false;
        AlertDialogBuilder confirmDialog = new AlertDialogBuilder(fragment.getContext());
        confirmDialog.title(buildTitle(item));
        confirmDialog.message(buildMessage(item));
        confirmDialog.positiveButtonRes(android.R.string.ok, (dialog, which) -> {
            answered = true;
            delete(item);
        });
        confirmDialog.negativeButtonRes(android.R.string.cancel,
                (dialog, which) -> {
                    answered = true;
                    succeed();
                });
        confirmDialog.onDismiss(dialog -> {
            if (!answered) succeed();
        });
        confirmDialog.create().show();
    }

    @Override
    public void run() {
        // The result is observed against the fragment, so it is delivered only while the
        // fragment's lifecycle allows.
        CompletableLiveData.create(repository.toCompletable(item)).observe(
                fragment,
                result -> {
            if (!result.isSuccess()) {
                fail(result.getError());
                return;
            }
            showConfirm();
        });
    }

    protected String buildMessage(E item) {
        String name = "";
        try {
            if (labelFunction != null)
                name = labelFunction.apply(item);
        } catch (Exception e) {
            // A failing label function is reported, but the dialog is still built, with an empty
            // name in the message.
            fail(e);
        }
        return fragment.getString(R.string.deleteConfirm, name);
    }

    protected String buildTitle(E item) {
        return fragment.getString(R.string.deleteConfirmTitle);
    }

    protected void delete(E item) {
        UiHelper.showProgress(fragment.getContext());
        CompletableLiveData.create(
                repository.delete(item)
        ).observe(fragment, result -> {
            // Progress is dismissed before the result is checked, so it closes on both success and
            // failure.
            UiHelper.dismissProgress();
            if (!result.isSuccess()) {
                fail(result.getError());
                return;
            }
            confirm();
        });
    }
}
