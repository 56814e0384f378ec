/*
 * Loads budget figures for a date period into the budget list and groups them by category. The
 * constructor builds a cursor adapter, hands it to the fragment and starts a loader with the
 * fragment's period argument. Each cursor row carries one currency's budget, spending and average
 * for a category, and readItem folds rows with the same category id into one BudgetGroup. Binding,
 * clicks and the period display are passed back to BudgetListFragment, and onPeriodChanged
 * restarts the loader for a new period. BudgetRow.status rates how close spending is to the
 * budget.
 */
package ru.quabenix.financialarchitect.ui.budget;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.provider.loaders.ItemRequests;
import ru.quabenix.financialarchitect.ui.TypedCursorAdapter;

class BudgetListCallbacks implements View.OnClickListener, LoaderCallbacks<Cursor> {
  private final Context context;
  private final BudgetListFragment fragment;
  private DateRange period;
  private final int loaderId;
  private final TypedCursorAdapter<BudgetGroup> adapter;
  private int categoryIdIndex;
  private int categoryNameIndex;
  private int currencyIndex;
  private int levelIndex;
  private int amountIndex;
  private int expensesIndex;
  private int averageIndex;

  /**
   * Expects the fragment to have arguments with a "period" parcelable, as built by
   * BudgetListFragment.createArguments.
   */
  BudgetListCallbacks(BudgetListFragment fragment, int layoutResId) {
    this.fragment = fragment;
    context = fragment.getContext();

    Bundle args = fragment.getArguments();
    period = args.getParcelable("period");

    adapter = new TypedCursorAdapter<BudgetGroup>(context) {
      @Override
      public Cursor swapCursor(Cursor cursor) {
        Cursor c = super.swapCursor(cursor);
        // Forces the list to redraw whenever a new cursor is swapped in.
        notifyDataSetChanged();
        return c;
      }

      @Override
      protected void initFromCursor(Cursor cursor) {
        // Column indices are cached once per cursor; readItem reads every row through them.
        categoryIdIndex = cursor.getColumnIndex("category_id");
        categoryNameIndex = cursor.getColumnIndex("category");
        currencyIndex = cursor.getColumnIndex("currencyTitle");
        levelIndex = cursor.getColumnIndex("level");
        amountIndex = cursor.getColumnIndex("amount");
        expensesIndex = cursor.getColumnIndex("expenses");
        averageIndex = cursor.getColumnIndex("avg_amount");
      }

      @Override
      public void readItem(Map<Long, BudgetGroup> map,
                           List<BudgetGroup> list, Cursor cursor) {
        long categoryId = cursor.getLong(categoryIdIndex);
        BudgetGroup group;
        // A category seen before only gains another currency row. The first row for a category
        // creates the group and fixes its list position, so group order follows cursor order.
        if (map.containsKey(categoryId)) {
          group = map.get(categoryId);
        } else {
          group = new BudgetGroup();
          // A null category id marks the overall total group, which gets the localized total title
          // when its name is null.
          group.categoryId = cursor.isNull(categoryIdIndex) ? null : categoryId;
          group.categoryTitle = cursor.getString(categoryNameIndex);
          if (group.categoryTitle == null) {
            group.categoryTitle = context.getString(R.string.total);
          }
          group.level = cursor.getInt(levelIndex);
          map.put(categoryId, group);
          list.add(group);
        }

        BudgetGroup.BudgetRow row = new BudgetGroup.BudgetRow();
        row.name = cursor.getString(currencyIndex);
        row.budget = cursor.getLong(amountIndex);
        row.expenses = cursor.getLong(expensesIndex);
        row.average = cursor.getLong(averageIndex);
        group.rows.add(row);
      }

      @Override
      public void bindItem(View view, Context context, BudgetGroup item) {
        BudgetListCallbacks.this.fragment.bindGroup(view, item);
      }

      @Override
      public long getStableId(BudgetGroup item) {
        // The total group, which has no category id, uses 0 as its stable id.
        return item.categoryId == null ? 0 : item.categoryId;
      }
    };
    adapter.setLayoutResId(layoutResId);
    adapter.setClickListener(this);
    fragment.setListAdapter(adapter);

    loaderId = AndroidUtils.nextLoaderId("budget_expense_list");
    // The fragment arguments carry the initial period to onCreateLoader.
    fragment.getLoaderManager().initLoader(loaderId, args, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return ItemRequests.loadFiltered(context,
        args.getParcelable("period"),
        "_id",
        "category_id",
        "category",
        "currencyTitle",
        "level",
        "amount",
        "expenses",
        "avg_amount");
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Do nothing
  }

  @Override
  public void onClick(View view) {
    fragment.showDetails(adapter.getItemFromView(view));
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    adapter.changeCursor(data);
    // Pushes the loaded period back to the fragment's header chooser.
    fragment.onPeriodChanged(period);
  }

  void onPeriodChanged(DateRange p) {
    // An equal period is ignored, so the loader is only restarted for a real change.
    if (period.equals(p)) {
      return;
    }
    period = p;
    Bundle args = new Bundle();
    args.putParcelable("period", period);
    fragment.getLoaderManager().restartLoader(loaderId, args, this);
  }

  enum BudgetStatus {
    NO_BUDGET,
    OK,
    OVER_08_OF_BUDGET,
    OVER_BUDGET
  }

  static class BudgetGroup {
    final List<BudgetRow> rows = new ArrayList<>();
    public Long categoryId;
    public String categoryTitle;
    public int level;

    static class BudgetRow {
      public String name;
      public long budget;
      public long expenses;
      public long average;

      long remaining() {
        // Negative when spending exceeds the budget.
        return budget - expenses;
      }

      BudgetStatus status() {
        BudgetStatus status;
        // With a budget of 1000, expenses of 1001 give OVER_BUDGET, 800 to 1000 give
        // OVER_08_OF_BUDGET and anything below 800 gives OK. A zero budget is NO_BUDGET whatever
        // was spent.
        if (budget == 0) {
          status = BudgetStatus.NO_BUDGET;
        } else {
          // spending of 80% of the budget or more counts as close to the limit
          if (expenses > budget) {
            status = BudgetStatus.OVER_BUDGET;
          } else if (expenses >= budget * 0.8f) {
            status = BudgetStatus.OVER_08_OF_BUDGET;
          } else {
            status = BudgetStatus.OK;
          }
        }
        return status;
      }
    }
  }
}
