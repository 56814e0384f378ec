/*
 * Shows one operation type's amounts grouped by category as an indented list. A period chooser, a
 * total row and a divider sit above it as headers, and a text footer below. onActivityCreated
 * builds the headers, then creates CategoryLoaderCallbacks, which loads the data, installs the
 * adapter, and calls back into bindCategoryRow for each row and showTotals for the header. Period
 * changes from the chooser and taps on the floating add button both go to that presenter.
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
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.fragment.base.BaseTabbedFragment;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.ui.period.PeriodChooser;

public class CategoryListFragment extends ListFragment implements BaseTabbedFragment.Refreshable {

	/**
	 * Packs the keys that CategoryLoaderCallbacks reads back: the type as an int, and the period
	 * and filter as parcelables.
	 */
	public static Bundle createArguments(int operationType, DateRange period, Filter filter) {
		Bundle args = new Bundle();
		args.putInt("type", operationType);
		args.putParcelable("period", period);
		args.putParcelable("filter", filter);
		return args;
	}

	/**
	 * The total row header; addHeaders creates it and showTotals fills it.
	 */
	private View totalView;
	private CategoryLoaderCallbacks itemPresenter;

	@Override
	public void refresh() {
		// Relies on itemPresenter, which is created in onActivityCreated.
		UiHelper.showFabAction(this, R.drawable.ic_add_white_24px, itemPresenter::onAddClick);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(null);

		// Headers appear in the order they are added: period chooser, total row, then divider. All
		// of them are added before the presenter constructor sets the list adapter.
		PeriodChooser periodChooser = new PeriodChooser(getContext());
		getListView().addHeaderView(periodChooser);
		addHeaders();

		// The presenter reads type, period and filter from the arguments, so they must have been
		// built by createArguments.
		itemPresenter = new CategoryLoaderCallbacks(this, R.layout.list_item_multiple_multilevel, getArguments());
		periodChooser.setPeriod(itemPresenter.getPeriod());
		periodChooser.setOnPeriodChanges(itemPresenter::onPeriodChanged);
	}

	private void addHeaders() {
		Context context = getContext();
		totalView = View.inflate(context, R.layout.total_list_item, null);
		getListView().addHeaderView(totalView);
		getListView().addHeaderView(View.inflate(context, R.layout.divider, null));
		TextView titleView = (TextView) totalView.findViewById(R.id.title);
		titleView.setText(R.string.total);
		// A failure while adding the footer is logged and swallowed, so the rest of the list still
		// builds.
		try {
			getListView().addFooterView(View.inflate(context, R.layout.home_list_item_text, null));
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

    public void bindCategoryRow(View row, CategoryLoaderCallbacks.CategoryRow item) {
        TextView titleView = (TextView) row.findViewById(R.id.itemTitle);
        int offset = titleView.getPaddingRight();
        // The indent grows by one and a half times the right padding for each level below the
        // first. With a right padding of 16, level 1 gets 16, level 2 gets 16+24=40, and level 3
        // gets 64.
        int headerPadding = offset + (int)(offset*1.5)*(item.level-1);
        titleView.setPadding(headerPadding,0,offset,0);
        titleView.setText(item.categoryName);

        LinearLayout valuesLayout = (LinearLayout)row.findViewById(R.id.itemValue);
        // Clears value views left over from an earlier binding of this row, then adds one
        // formatted amount per currency.
        valuesLayout.removeAllViews();
        for (CategoryLoaderCallbacks.CategoryRow.CurrencyAmount currencyAmount : item.amounts) {
            TextView valueView = (TextView) View.inflate(getContext(),R.layout.item_text,null);
            valueView.setText(Money.formatWithCurrency(currencyAmount.amount,currencyAmount.currencyTitle));
            valuesLayout.addView(valueView);
        }
    }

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
