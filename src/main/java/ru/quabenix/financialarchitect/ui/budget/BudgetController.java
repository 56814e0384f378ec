/*
 * Builds the monthly budget list. The constructor wires a cursor adapter into the fragment and
 * starts a loader that queries items through a month-unit DateRange. When loading finishes, the
 * cursor goes to the adapter, which folds the rows into one BudgetRow per category_id. Each row
 * holds a list of formatted amounts and is drawn by BudgetFragment.bindRow. A plain click and the
 * context menu's edit entry both open the budget form for that row's category.
 */
package ru.quabenix.financialarchitect.ui.budget;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.provider.loaders.ItemRequests;
import ru.quabenix.financialarchitect.ui.TypedCursorAdapter;

/**
 * Serves as both the adapter's click listener and the loader callbacks, so the constructor
 * registers this same object in both roles.
 */
class BudgetController implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private final TypedCursorAdapter<BudgetRow> adapter;
    private final BudgetFragment fragment;
    private final Context context;

    /**
     * Column positions are looked up by name in initFromCursor and then used by readItem for each
     * row; a column missing from the query yields -1.
     */
    private int categoryIndex, levelIndex, currencyIndex, amountIndex;
    private int categoryIdIndex;

    /**
     * Row remembered for the context menu; null means nothing is selected, which is what lets the
     * fragment add the edit entry and later lets confirmSelected act.
     */
    private BudgetRow selected = null;


    BudgetController(BudgetFragment f, int listItemLayout) {
        fragment = f;
        context = f.getContext();

        adapter = new TypedCursorAdapter<BudgetRow>(context) {

            /** {@inheritDoc} */
            @Override
            public Cursor swapCursor(Cursor newCursor) {
                // After the base swap, notifyDataSetChanged is called explicitly so the list
                // redraws with the new cursor's rows.
                Cursor oldCursor = super.swapCursor(newCursor);
                notifyDataSetChanged();
                return oldCursor;
            }

            @Override
            protected void initFromCursor(Cursor cursor) {

                categoryIdIndex = cursor.getColumnIndex("category_id");
                categoryIndex = cursor.getColumnIndex("category");
                currencyIndex = cursor.getColumnIndex("currencyTitle");
                levelIndex = cursor.getColumnIndex("level");
                amountIndex = cursor.getColumnIndex("amount");
            }

            @Override
            public void readItem(Map<Long, BudgetRow> map, List<BudgetRow> items, Cursor cursor) {

                // Several cursor rows can share one category_id, one per currency; the map finds
                // the row already built and items keeps first-seen order. For example, rows (5,
                // RUB, 1000), (5, USD, 20) and (5, EUR, 0) give a single BudgetRow for category 5
                // with two amount strings.
                long categoryId = cursor.getLong(categoryIdIndex);
                BudgetRow row;
                if(map.containsKey(categoryId)) {
                    row = map.get(categoryId);
                } else {
                    row = new BudgetRow();
                    row.categoryId = categoryId;
                    row.title = cursor.getString(categoryIndex);
                    // A null category title marks the total row, which is labelled with the total
                    // string instead.
                    if(row.title == null) {
                        row.title = context.getString(R.string.total);
                    }
                    row.level = cursor.getInt(levelIndex);
                    map.put(categoryId, row);
                    items.add(row);
                }

                long amount = cursor.getLong(amountIndex);
                // Only positive amounts are listed, so a category whose amounts are all zero or
                // negative still shows, but with no amounts.
                if(amount > 0) {
                    String amountStr = Money.formatWithCurrency(amount, cursor.getString(currencyIndex));
                    row.amounts.add(amountStr);
                }
            }

            @Override
            public void bindItem(View itemView, Context context, BudgetRow item) {
                BudgetController.this.fragment.bindRow(itemView, item.title, item.level, item.amounts);
            }

            @Override
            public long getStableId(BudgetRow item) {
                // Category ids are usable as stable ids because readItem builds exactly one row
                // per category_id.
                return item.categoryId;
            }
        };

        adapter.setLayoutResId(listItemLayout);
        adapter.setClickListener(this);
        adapter.setFragment(f);
        f.setListAdapter(adapter);

        // The loader id is taken from the "budget_list" key through AndroidUtils rather than fixed
        // here.
        int loaderId = AndroidUtils.nextLoaderId("budget_list");
        LoaderManager loaderManager = f.getLoaderManager();
        loaderManager.initLoader(loaderId, null, this);
    }

    private void openBudget(BudgetRow item) {
        Long categoryId = item.categoryId;
        // A null id becomes 0 before it is handed to the form.
        Navigator.openBudgetForm(fragment, categoryId == null ? 0 : categoryId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The requested columns must include every name initFromCursor looks up, or readItem reads
        // from index -1.
        return ItemRequests.loadFiltered(context, new DateRange(DateRange.RangeUnit.MONTH),
                "_id",
                "category_id",
                "category",
                "currencyTitle",
                "level",
                "amount"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Backs the edit entry of the context menu; it does nothing when no row was recorded by
     * selectRow.
     */
    public void confirmSelected() {
        if(!hasSelection()) return;
        openBudget(selected);
    }

    @Override
    public void onClick(View v) {
        // A plain tap drops any pending context-menu selection, then opens the tapped row
        // directly.
        clearSelection();
        BudgetRow item = adapter.getItemFromView(v);
        openBudget(item);
    }

    public boolean hasSelection() {
        return selected != null;
    }

    public void clearSelection() {
        selected = null;
    }

    public void selectRow(View view) {
        selected = adapter.getItemFromView(view);
    }

    /**
     * One displayed list row: a category, its indent level and its formatted amounts, one per
     * currency.
     */
    private static class BudgetRow {

        public Long categoryId;
        public String title;
        public int level;

        final List<String> amounts = new ArrayList<>();
    }
}
