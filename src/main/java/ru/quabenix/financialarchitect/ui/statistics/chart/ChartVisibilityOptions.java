/*
 * A multi-select dialog that lists the four cash flow lines; visibilityKeys holds the preference
 * key for each line.
 */
package ru.quabenix.financialarchitect.ui.statistics.chart;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.view.MultiSelectDialog;

class ChartVisibilityOptions extends MultiSelectDialog<String> {
    private List<String> visibilityKeys;

    ChartVisibilityOptions(Context context) {
        super(context);

        setTitle(context.getString(R.string.charts));

        visibilityKeys = new ArrayList<>();

        visibilityKeys.add("statistic_cash_flow_line_visible");
        visibilityKeys.add("statistic_cash_flow_income_line_visible");
        visibilityKeys.add("statistic_cash_flow_expense_line_visible");
        visibilityKeys.add("statistic_cash_flow_transfer_line_visible");
    }

    /**
     * Labels are added in the same order as visibilityKeys (cash flow, income, expense, transfer),
     * so the label at each index belongs to the key at that index. Reordering one list without the
     * other would mismatch them.
     */
    @Override
    protected void populateItems(List<String> items, List<String> selected) {
        items.add(context.getString(R.string.cashFlow));
        items.add(context.getString(R.string.income));
        items.add(context.getString(R.string.expense));
        items.add(context.getString(R.string.transfer));

        selected.addAll(visibilityKeys);
    }

    List<String> getVisibilityKeys() {
        return visibilityKeys;
    }
}
