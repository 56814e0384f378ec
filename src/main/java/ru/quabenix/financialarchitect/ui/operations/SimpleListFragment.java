/*
 * Shows a list of rows, each a title with one or more value strings, below a period chooser, a
 * total row and a divider as headers, with a text footer. onActivityCreated builds the headers,
 * then creates an OperationsByDayPresenter from the fragment arguments. The chooser takes its
 * period from that presenter and reports changes to its updatePeriod, and the add button calls its
 * addOperation. bindItem and showTotals are public so other code can fill a row or the totals
 * header with preformatted strings.
 */
package ru.quabenix.financialarchitect.ui.operations;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.fragment.base.BaseTabbedFragment;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.ui.period.PeriodChooser;

public class SimpleListFragment extends ListFragment implements BaseTabbedFragment.Refreshable {

    /**
     * Uses the same argument keys as CategoryListFragment.createArguments.
     */
    public static Bundle createArguments(int operationType, DateRange period, Filter filter) {
        Bundle args = new Bundle();
        args.putInt("type", operationType);
        args.putParcelable("period", period);
        args.putParcelable("filter", filter);
        return args;
    }

    private View totalView;
    private OperationsByDayPresenter itemPresenter;

    @Override
    public void refresh() {
        // Relies on itemPresenter, which is created in onActivityCreated.
        UiHelper.showFabAction(this, R.drawable.ic_add_white_24px, itemPresenter::addOperation);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(null);

        // Header order is period chooser, total row, divider; all of them are added before the
        // presenter is created.
        PeriodChooser periodChooser = new PeriodChooser(getContext());
        getListView().addHeaderView(periodChooser);
        addHeaders();

        itemPresenter = new OperationsByDayPresenter(this, R.layout.list_item_multiple, getArguments());
        periodChooser.setPeriod(itemPresenter.getPeriod());
        periodChooser.setOnPeriodChanges(itemPresenter::updatePeriod);
    }

    private void addHeaders() {
        Context context = getContext();
        totalView = View.inflate(context, R.layout.total_list_item, null);
        getListView().addHeaderView(totalView);
        getListView().addHeaderView(View.inflate(context, R.layout.divider, null));
        TextView titleView = (TextView) totalView.findViewById(R.id.title);
        titleView.setText(R.string.total);
        // A failure while adding the footer is only logged, so the header setup still completes.
        try {
            getListView().addFooterView(View.inflate(context, R.layout.home_list_item_text, null));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Unlike the category list, titles get no level indent. Old value views are cleared first
     * because a row may be a reused view still holding an earlier item's values.
     */
    public void bindItem(View row, String title, List<String> values) {
        TextView titleView = (TextView) row.findViewById(R.id.itemTitle);
        titleView.setText(title);

        LinearLayout valuesLayout = (LinearLayout)row.findViewById(R.id.itemValue);
        valuesLayout.removeAllViews();
        for (String value : values) {
            TextView valueView = (TextView) View.inflate(getContext(),R.layout.item_text,null);
            valueView.setText(value);
            valuesLayout.addView(valueView);
        }
    }

    /**
     * Replaces the totals header values with one text view per string; an empty list leaves the
     * header blank.
     */
    public void showTotals(List<String> values) {
        LinearLayout valuesLayout = (LinearLayout)totalView.findViewById(R.id.value);
        valuesLayout.removeAllViews();
        for (String value : values) {
            TextView valueView = (TextView) View.inflate(getContext(),R.layout.item_text,null);
            valueView.setText(value);
            valuesLayout.addView(valueView);
        }
    }

}
