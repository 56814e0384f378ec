/*
 * Shows a multiple-choice dialog of account records: options with a null value or a closed account
 * are dropped, and the remaining accounts whose id is in the excluded set are passed to preselect
 * before the base class displays them. The set is read each time showChoices runs, so
 * setExcludedIds has to be called before the choices are shown to affect them.
 */
package ru.quabenix.financialarchitect.newcore.modules.basic.account.ui;

import androidx.fragment.app.Fragment;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.quabenix.financialarchitect.app.domain.finance.records.Record;
import ru.quabenix.financialarchitect.dialogs.MultiChoiceDialog;
import ru.quabenix.financialarchitect.ui.widget.SelectOption;

public class AccountExclusionAdapter extends MultiChoiceDialog<Record> {

    /**
     * Replaced as a whole by setExcludedIds; a set makes each per-option lookup a hash check and
     * collapses duplicate ids.
     */
    private final Set<Long> excludedIds = new HashSet<>();

    public AccountExclusionAdapter(Fragment context, String title, Observable<List<SelectOption<Record>>> next) {
        super(context, title, next);
    }

    @Override
    protected void showChoices(List<SelectOption<Record>> options) {
        List<SelectOption<Record>> preoptions = new ArrayList<>();
        List<Record> preselected = new ArrayList<>();
        for (SelectOption<Record> option : options) {
            if (option == null) continue;
            Record value = option.getValue();
            if (value == null || value.isClosed()) continue; // filter closed accounts
            preoptions.add(option);
            if (excludedIds.contains(option.getValue().getId())) {
                preselected.add(option.getValue());
            }
        }
        if (!preselected.isEmpty()) {
            preselect(preselected);
        }

        super.showChoices(preoptions);
    }

    /**
     * Clears first, so ids from an earlier call do not linger; returns this so calls can be
     * chained.
     */
    public AccountExclusionAdapter setExcludedIds(List<Long> excludedIds) {
        this.excludedIds.clear();
        this.excludedIds.addAll(excludedIds);
        return this;
    }
}
