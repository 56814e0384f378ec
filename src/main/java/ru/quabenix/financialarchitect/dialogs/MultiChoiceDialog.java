/*
 * Loads options from an Observable, then shows either a multi-choice list with a select-all toggle
 * or a single-choice list, depending on which consumer is set. run takes the first emission and
 * passes it to showChoices. showChoices keeps the working selection in newSelection, which the
 * item taps, the neutral toggle and OK all share. OK passes the result to the consumers, with a
 * complete selection reported as empty.
 */
package ru.quabenix.financialarchitect.dialogs;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.fragment.base.FragmentHost;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;

public class MultiChoiceDialog<E> extends DialogAction {

    private final Observable<List<SelectOption<E>>> loader;
    private final String title;
    /**
     * Preselected values, in insertion order; they are read only when showChoices builds the
     * dialog.
     */
    private final Set<E> selected = new LinkedHashSet<>();
    private List<SelectOption<E>> choices;
    private Consumer<List<E>> onMultiSelect;
    private Consumer<E> onSingleSelect;

    public MultiChoiceDialog(Fragment screen, String title, Observable<List<SelectOption<E>>> loader) {
        super(screen);
        this.title = title;
        this.loader = loader;
        if (screen instanceof FragmentHost)
            setErrorHandler(((FragmentHost) screen)::handleError);
    }

    @Override
    public void run() {
        // Only the first emitted list is used. An empty stream or an error ends in fail. With no
        // loader, nothing happens.
        if (loader != null)
            SingleResultLiveData.create(loader.firstOrError()).observe(fragment,
                    result -> {
                        if (!result.isSuccess())
                            fail(result.getError());
                        else showChoices(result.getValue());
                    });
    }

    public MultiChoiceDialog<E> setOnMultiSelect(Consumer<List<E>> onSelect) {
        onMultiSelect = onSelect;
        return this;
    }

    /**
     * Replaces any earlier preselection. It must be called before the options arrive to take
     * effect.
     */
    public MultiChoiceDialog<E> preselect(List<E> values) {
        selected.clear();
        selected.addAll(values);
        return this;
    }

    protected void showChoices(List<SelectOption<E>> data) {
        choices = data;
        String[] labels = new String[data.size()];
        boolean[] checks = new boolean[data.size()];
        Set<E> newSelection = new LinkedHashSet<>();
        int checkedIdx = -1;
        for (int i = 0; i < data.size(); i++) {
            SelectOption<E> choice = data.get(i);
            // Null options, or options with null values, keep a null label and an unchecked box,
            // and they never enter the selection.
            if (choice == null || choice.getValue() == null) continue;
            E value = choice.getValue();
            labels[i] = choice.getLabel();
            checks[i] = selected.contains(value);
            if (checks[i]) {
                newSelection.add(value);
                // The first preselected index becomes the highlighted row in single-choice mode.
                if (checkedIdx == -1) checkedIdx = i;
            }
        }
        AlertDialogBuilder dialog = new AlertDialogBuilder(fragment.getContext());
        if (title != null) dialog.title(title);
        dialog.positiveButtonRes(android.R.string.ok, (d, which) -> {
            try {
                // selecting every option is reported as an empty selection
                if (labels.length == newSelection.size())
                    newSelection.clear();
                // In single mode this passes the one chosen value, or null when nothing is chosen
                // or the selection was cleared above.
                if (onSingleSelect != null)
                    onSingleSelect.accept(newSelection.isEmpty() ? null : newSelection.iterator().next());
                if (onMultiSelect != null)
                    onMultiSelect.accept(new ArrayList<>(newSelection));
            } catch (Exception e) {
                fail(e);
            }
        });
        dialog.negativeButtonRes(android.R.string.cancel, null);
        // The multi-choice list and the select-all button appear only if onMultiSelect was set
        // before run.
        if (onMultiSelect != null) {
            dialog.multiChoice(labels, checks, (dlg, which, checked) -> {
                SelectOption<E> choice = data.get(which);
                if (choice == null || choice.getValue() == null) return;
                E value = choice.getValue();
                if (checked) newSelection.add(value);
                if (!checked) newSelection.remove(value);
                // Example: with 3 options and 2 checked, 2 < 3, so the button offers select all;
                // checking the third flips it to deselect all.
                int titleId = newSelection.size() < checks.length ?
                        R.string.select_all :
                        R.string.deselect_all;
                if (dlg instanceof AlertDialog)
                    ((AlertDialog) dlg).getButton(AlertDialog.BUTTON_NEUTRAL).setText(titleId);
            });
            // The false flag goes with the click handler, which toggles every row and relabels the
            // button in place.
            dialog.neutralButtonResFlag(R.string.select_all, false, (d, which) -> {
                if (!(d instanceof AlertDialog)) return;
                AlertDialog ad = (AlertDialog) d;
                ListView lv = ad.getListView();
                int n = checks.length;
                // Selects all unless everything is already selected, in which case it clears all.
                boolean check = newSelection.size() < n;
                lv.clearFocus();
                newSelection.clear();
                if (check) {
                    for (SelectOption<E> option : choices) {
                        if (option == null) continue;
                        E value = option.getValue();
                        if (value != null)
                            newSelection.add(value);
                    }
                }
                // The checks array and the ListView are updated together so the shown rows match
                // newSelection.
                for (int i = 0; i < n; i++) {
                    checks[i] = check;
                    lv.setItemChecked(i, check);
                }
                int titleId = check ? R.string.deselect_all : R.string.select_all;
                ad.getButton(AlertDialog.BUTTON_NEUTRAL).setText(titleId);
            });
        }
        if (onSingleSelect != null) {
            // Each tap replaces the selection with that one value.
            dialog.setSingleChoiceItems(labels, checkedIdx, (d, which) -> {
                SelectOption<E> choice = data.get(which);
                if (choice == null || choice.getValue() == null) return;
                E value = choice.getValue();
                newSelection.clear();
                newSelection.add(value);
            });
        }
        dialog.create().show();
    }
}
