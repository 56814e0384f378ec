/*
 * Loads and presents the per-category amounts and the totals for one operation type for
 * CategoryListFragment. It serves as the loader callbacks, the row click handler and the owner of
 * the adapter. The constructor installs a TypedCursorAdapter and starts two loaders under separate
 * ids: one returns rows per category and currency, the other per-currency income and expense
 * totals. Category rows are merged by id, totals are formatted and pushed to the header, and
 * clicks narrow the parent screen's filter.
 */
package ru.quabenix.financialarchitect.ui.operations;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.provider.loaders.StatisticsLoaders;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.ui.TypedCursorAdapter;
import ru.quabenix.financialarchitect.ui.period.PeriodChooser;

class CategoryLoaderCallbacks implements View.OnClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    private final CategoryListFragment fragment;
    private final Context context;

    private final DateRange period;
    private final Filter filter;
    private final OperationType operationType;
    private final TypedCursorAdapter<CategoryRow> adapter;

    private final int expenseLoaderId;
    private final int totalLoaderId;

    /**
     * Column positions taken from each new cursor by the adapter's initFromCursor and then used by
     * readItem.
     */
    private int categoryIdIndex, categoryNameIndex, levelIndex, currencyIndex, amountIndex;

    CategoryLoaderCallbacks(CategoryListFragment props, int layoutResId, Bundle args) {
        fragment = props;
        context = props.getContext();

        period = args.getParcelable("period");
        filter = args.getParcelable("filter");
        // Converted from the int code that CategoryListFragment.createArguments stores.
        operationType = OperationType.fromCode(args.getInt("type"));

        adapter = new TypedCursorAdapter<CategoryRow>(context) {

            @Override
            protected void initFromCursor(Cursor cursor) {
                categoryIdIndex = cursor.getColumnIndex("category_id");
                categoryNameIndex = cursor.getColumnIndex("category");
                levelIndex = cursor.getColumnIndex("level");
                currencyIndex = cursor.getColumnIndex("currencyTitle");
                amountIndex = cursor.getColumnIndex("amount");
            }

            @Override
            public void readItem(Map<Long, CategoryRow> temp, List<CategoryRow> items, Cursor cursor) {
                // Rows are merged by category_id. The first row seen for an id creates the
                // CategoryRow and fixes its name and level; later rows only add amounts. For rows
                // (5, USD, 100) then (5, EUR, 40), the result is one row with two amounts.
                long id = cursor.getLong(categoryIdIndex);

                CategoryRow row;
                if (temp.containsKey(id)) {
                    row = temp.get(id);
                } else {
                    row = new CategoryRow();
                    row.categoryId = id;
                    row.categoryName = cursor.getString(categoryNameIndex);
                    row.level = cursor.getInt(levelIndex);
                    temp.put(id, row);
                    items.add(row);
                }

                CategoryRow.CurrencyAmount currencyAmount = new CategoryRow.CurrencyAmount();
                currencyAmount.currencyTitle = cursor.getString(currencyIndex);
                currencyAmount.amount = cursor.getLong(amountIndex);
                // Only positive amounts are kept. A category whose amounts are all zero or
                // negative ends up with an empty list and is removed in swapCursor.
                if (currencyAmount.amount>0) {
                    row.amounts.add(currencyAmount);
                }
            }

            @Override
            public void bindItem(View view, Context context, CategoryRow item) {
                props.bindCategoryRow(view,item);
            }

            @Override
            public long getStableId(CategoryRow item) {
                return item.categoryId;
            }

            @Override
            public Cursor swapCursor(Cursor cursor) {
                // Filters items after the superclass swap, so rows that kept no amounts never
                // reach the list.
                Cursor res = super.swapCursor(cursor);
                // удаляем элементы без сумм
                List<CategoryRow> forRemove = new ArrayList<>();
                for (CategoryRow item : items) {
                    if (item.amounts.size() == 0) {
                        forRemove.add(item);
                    }
                }
                items.removeAll(forRemove);
                notifyDataSetChanged();
                return res;
            }

        };

        adapter.setLayoutResId(layoutResId);
        adapter.setClickListener(this);
        props.setListAdapter(adapter);

        // The per-category loader gets the period, the filter and the operation type; a null
        // period or type is left out of the bundle.
        Bundle loaders = new Bundle();
        if (period != null) loaders.putParcelable("period", period);
        loaders.putParcelable("filter", filter);
        if (operationType != null) operationType.writeToBundle(loaders);

        // onCreateLoader and onLoadFinished tell the two loaders apart only by comparing against
        // these stored ids.
        expenseLoaderId = AndroidUtils.nextLoaderId("operation_by_category");
        props.getLoaderManager().initLoader(expenseLoaderId, loaders, this);

        // A fresh bundle for the totals loader, which carries no operation type. The type is
        // applied later, when its result is read.
        loaders = new Bundle();
        if (period != null) loaders.putParcelable("period", period);
        loaders.putParcelable("filter", filter);

        totalLoaderId = AndroidUtils.nextLoaderId("operation_by_category_total");
        props.getLoaderManager().initLoader(totalLoaderId, loaders, this);
    }

    // creates either the per-category loader or the totals loader
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than expenseLoaderId is treated as the totals loader.
        if (id == expenseLoaderId) {
            return StatisticsLoaders.loadByCategory(context, OperationType.fromBundle(args), (DateRange) args.getParcelable("period"), (Filter) args.getParcelable("filter"),
                    "_id", "category_id", "category", "level", "currencyTitle", "amount");
        } else {
            return StatisticsLoaders.loadTotals(context, (DateRange) args.getParcelable("period"), (Filter) args.getParcelable("filter"),
                    "_id", "currencyTitle", "incomes", "expenses");
        }

    }

    // called when a loader has delivered its cursor
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == expenseLoaderId) {
            adapter.changeCursor(data);
        } else if (loader.getId() == totalLoaderId) {
            if (data == null) return;
            // Rewinds to before the first row so the loop sees every row, whatever position the
            // cursor was left at.
            data.moveToPosition(-1);
            List<String> values = new ArrayList<>();
            while (data.moveToNext()) {
                // Reads the incomes column for Income and the expenses column for every other
                // type. Zero values are skipped, so a currency with incomes 500 and expenses 0
                // shows nothing on the expenses screen.
                Long itemValue = data.getLong(data.getColumnIndex(operationType == OperationType.Income ? "incomes" : "expenses"));
                if (itemValue != 0) values.add(Money.formatWithCurrency(itemValue, data.getString(data.getColumnIndex("currencyTitle"))));
            }

            fragment.showTotals(values);
        }
    }

    // called when a loader is reset
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
    }

    public DateRange getPeriod() {
        return period;
    }

    public void onAddClick() {
        if (operationType == OperationType.Income)
            Navigator.openIncomeForm(fragment, null);
        else
            Navigator.openExpenseForm(fragment, null);
    }

    @Override
    public void onClick(View v) {
        Filter newFilter = new Filter(filter);

        newFilter.clearCategories();

        // Replaces any category selection with the clicked category. Only the Expense type uses
        // expense category ids; every other type uses income ones.
        if (operationType == OperationType.Expense)
            newFilter.addExpenseCategoryId(adapter.getItemFromView(v).categoryId);
        else
            newFilter.addIncomeCategoryId(adapter.getItemFromView(v).categoryId);

        // Assumes the container holds an OperationChartsFragment. Request code 0 makes it switch
        // to its first tab, and the null period keeps its current period.
        OperationChartsFragment operationsPickerFragment =
                (OperationChartsFragment) fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        operationsPickerFragment.updateFilters(0, null, newFilter);
    }

    public void onPeriodChanged(DateRange period) {
        Fragment detail = fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        // The container fragment is notified only if it implements PeriodListener; otherwise the
        // change goes nowhere from here.
        if (detail != null && detail instanceof PeriodChooser.PeriodListener)
            ((PeriodChooser.PeriodListener) detail).onPeriodPicked(period);
    }

    /**
     * One list row: a category with its level and its positive amounts per currency, filled by
     * readItem.
     */
    static class CategoryRow {
        public Long categoryId;
        public String categoryName;
        public int level;

        static class CurrencyAmount {
            public String currencyTitle;
            public long amount;
        }

        final List<CurrencyAmount> amounts = new ArrayList<>();
    }
}
