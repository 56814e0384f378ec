/*
 * Builds a single-choice alert dialog over a typed list, mapping each item to its label and
 * handing the chosen item to a callback. Call setItems first; selectIndexWhere and create both
 * read the items it stores. create sets up both the radio list and the OK button. Exceptions
 * thrown by the caller's lambdas go to reportError rather than out of the builder.
 */
package ru.quabenix.financialarchitect.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

import ru.quabenix.financialarchitect.common.AlertDialogBuilder;

public class ChoiceDialogBuilder<T> extends AlertDialogBuilder {

    private BiConsumer<DialogInterface, T> onChoose;
    private Consumer<Throwable> errorHandler;
    /**
     * Index of the highlighted row. -1 means no row is selected, and in that state the OK button
     * does nothing.
     */
    private int checkedIndex = -1;
    private List<T> items = null;
    private Function<T, String> labelMapper = null;

    public ChoiceDialogBuilder(Context ctx) {
        super(ctx);
    }

    /**
     * Routes an exception to the handler if one is set; if the handler itself throws, that second
     * exception is only printed.
     */
    private void reportError(Exception e) {
        if (errorHandler != null) {
            try {
                errorHandler.accept(e);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else {
            e.printStackTrace();
        }
    }

    public ChoiceDialogBuilder<T> setItems(List<T> items, Function<T, String> labelFunction) {
        this.items = items;
        this.labelMapper = labelFunction;
        return this;
    }

    public ChoiceDialogBuilder<T> setOnChoose(BiConsumer<DialogInterface, T> onChoose) {
        this.onChoose = onChoose;
        return this;
    }

    /**
     * The first item that matches wins. An item whose predicate throws is reported and the loop
     * goes on to the next item. Does nothing if setItems has not been called yet.
     */
    public ChoiceDialogBuilder<T> selectIndexWhere(Predicate<T> predicate) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                try {
                    T item = items.get(i);
                    if (predicate.test(item)) {
                        checkedIndex = i;
                        break;
                    }
                } catch (Exception e) {
                    reportError(e);
                }
            }
        }
        return this;
    }

    @Override
    public AlertDialog create() {
        // Labels are built from the items at create time, so later changes to the list do not
        // reach the dialog.
        String[] labels = new String[items.size()];
        if (labelMapper != null) {
            int i = 0;
            for (T item : items) {
                try {
                    labels[i] = labelMapper.apply(item);
                } catch (Exception e) {
                    reportError(e);
                }
                i++;
            }
        }
        // Each tap only records the index; the item is looked up when OK is pressed.
        setSingleChoiceItems(labels, checkedIndex, (dialog, which) -> checkedIndex = which);
        positiveButtonResFlag(android.R.string.ok, false, (dialog, which) -> {
            if (checkedIndex == -1) return;
            T item = items.get(checkedIndex);
            if (onChoose != null) {
                try {
                    onChoose.accept(dialog, item);
                    // On success this returns without dismissing, so the callback decides when the
                    // dialog closes. dismiss runs only when no callback is set or the callback
                    // threw.
                    return;
                } catch (Exception e) {
                    reportError(e);
                }
            }
            dialog.dismiss();
        });
        return super.create();
    }
}
