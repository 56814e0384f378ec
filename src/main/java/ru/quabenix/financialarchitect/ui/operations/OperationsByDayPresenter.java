/*
 * Shows operations of one type grouped by day for a fixed period, along with per-currency totals
 * for that type. Two loaders are started: rows per period from loadByPeriod are folded by the
 * adapter into one DayGroup per distinct date, and totals rows are reduced to nonzero amounts in
 * the type's column. Clicking a day narrows the charts fragment in the container to that single
 * day.
 */
package ru.quabenix.financialarchitect.ui.operations;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.provider.loaders.StatisticsLoaders;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.ui.TypedCursorAdapter;
import ru.quabenix.financialarchitect.ui.period.PeriodChooser;

@SuppressWarnings("deprecation")
class OperationsByDayPresenter implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

  private final Context context;

  private final OperationType type;
  private final TypedCursorAdapter<DayGroup> adapter;
  /**
   * Unlike the list presenter, the period is fixed at construction, and the loaders are never
   * restarted here.
   */
  private final DateRange period;
  private final int operationsLoaderId, totalLoaderId;
  /**
   * Filled by initFromCursor and read by readItem for each row.
   */
  private int periodColumn, amountColumn, currencyColumn;
  private final SimpleListFragment fragment;

  OperationsByDayPresenter(SimpleListFragment fragment, int layoutId, Bundle args) {
    this.fragment = fragment;
    context = fragment.getContext();
    period = args.getParcelable("period");
    Filter filter = args.getParcelable("filter");
    //noinspection ConstantConditions
    type = OperationType.fromCode(args.getInt("type"));

    adapter = new TypedCursorAdapter<DayGroup>(context) {

      @Override
      public Cursor swapCursor(Cursor newCursor) {
        // Notifying after the swap makes the list redraw from the newly grouped items.
        Cursor oldCursor = super.swapCursor(newCursor);
        notifyDataSetChanged();
        return oldCursor;
      }

      @Override
      protected void initFromCursor(Cursor c) {
        // These names must match the loadByPeriod projection in onCreateLoader.
        amountColumn = c.getColumnIndex("amount");
        currencyColumn = c.getColumnIndex("currencyTitle");
        periodColumn = c.getColumnIndex("period");
      }

      // Groups the rows by day: one item per distinct date, collecting the formatted amounts.
      @Override
      public void readItem(
          Map<Long, DayGroup> map,
          List<DayGroup> list,
          Cursor cursor
      ) {
        // The map, keyed by the parsed date's timestamp, finds existing groups, while the list
        // keeps groups in the order of their first row.
        Date date = DateUtils.parseDottedDate(cursor.getString(periodColumn));
        Long timestamp = date.getTime();
        DayGroup dayGroup;

        if (map.containsKey(timestamp)) {
          dayGroup = map.get(timestamp);
        } else {
          dayGroup = new DayGroup();
          dayGroup.date = date;
          map.put(timestamp, dayGroup);

          list.add(dayGroup);
        }

        long operationAmount = cursor.getLong(amountColumn);

        // Example: rows (p1, 100, USD), (p1, 50, EUR), (p2, 0, USD) give two groups; the first
        // holds two strings and the second none, because only positive amounts are added, although
        // the group is still created.
        if (operationAmount > 0L) {
          dayGroup.operations.add(Money.formatWithCurrency(operationAmount, cursor.getString(currencyColumn)));
        }
      }

      @Override
      public void bindItem(View itemView, Context context, DayGroup item) {
        OperationsByDayPresenter.this.fragment.bindItem(itemView, DateUtils.formatDate(item.date), item.operations);
      }

      @Override
      public long getStableId(DayGroup item) {
        // The day timestamp is also the map key, so each group's id is distinct within one cursor.
        return item.date.getTime();
      }
    };

    adapter.setLayoutResId(layoutId);
    adapter.setClickListener(this);

    fragment.setListAdapter(adapter);

    // Operations query arguments: the period only when present, the filter always, and the type
    // when not null.
    Bundle queryArgs = new Bundle();
    if (period != null) {
      queryArgs.putParcelable("period", period);
    }

    queryArgs.putParcelable("filter", filter);
    if (type != null) {
      type.writeToBundle(queryArgs);
    }

    operationsLoaderId = AndroidUtils.nextLoaderId("operations_by_day");
    fragment.getLoaderManager().initLoader(operationsLoaderId, queryArgs, this);

    // The totals query carries no type, and the column is chosen when its rows arrive.
    queryArgs = new Bundle();
    if (period != null) {
      queryArgs.putParcelable("period", period);
    }

    queryArgs.putParcelable("filter", filter);

    totalLoaderId = AndroidUtils.nextLoaderId("operations_by_day_total");
    fragment.getLoaderManager().initLoader(totalLoaderId, queryArgs, this);
  }

  public DateRange getPeriod() {
    return period;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    if (id == operationsLoaderId) {

      return StatisticsLoaders.loadByPeriod(
          context,
          OperationType.fromBundle(args),
          args.getParcelable("period"),
          args.getParcelable("filter"),
          "_id",
          "amount",
          "currencyTitle",
          "period"
      );
    }

    //noinspection ConstantConditions
    return StatisticsLoaders.loadTotals(
        context,
        args.getParcelable("period"),
        args.getParcelable("filter"),
        "_id",
        "currencyTitle",
        "incomes",
        "expenses"
    );
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    if (loader.getId() == operationsLoaderId) {
      adapter.changeCursor(data);
    } else if (loader.getId() == totalLoaderId) {

      if (data == null) return;
      // Rewind so every totals row is read.
      data.moveToPosition(-1);

      ArrayList<String> totals = new ArrayList<>();
      Long amount;

      while (data.moveToNext()) {
        int index = data.getColumnIndex(type == OperationType.Income ? "incomes" : "expenses");

        amount = data.getLong(index);

        // Zero totals are skipped, so a currency with no amounts for this type is not shown.
        if (amount != 0L) {
          String currency = data.getString(data.getColumnIndex("currencyTitle"));

          totals.add(Money.formatWithCurrency(amount, currency));
        }
      }

      fragment.showTotals(totals);
    }

  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {}

  @Override
  public void onClick(View v) {
    // A one-day range is built from the clicked group's date and passed to the charts fragment in
    // the container.
    DateRange period = new DateRange(DateRange.RangeUnit.DAY, adapter.getItemFromView(v).date);

    OperationChartsFragment fragment = (OperationChartsFragment)
        this.fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.container);

    fragment.updateFilters(0, period, null);
  }

  public void updatePeriod(DateRange period) {
    // Without an activity nothing is notified; the period goes to the container fragment only if
    // it is a PeriodListener.
    if (fragment == null || fragment.getActivity() == null) return;
    Fragment fragment = this.fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.container);

    if (fragment != null && fragment instanceof PeriodChooser.PeriodListener) {
      ((PeriodChooser.PeriodListener) fragment).onPeriodPicked(period);
    }
  }

  public void addOperation() {
    if (type == OperationType.Income) {
      // Passing null opens an empty form for a new operation.
      Navigator.openIncomeForm(fragment, null);
    } else {
      Navigator.openExpenseForm(fragment, null);
    }
  }

  /**
   * One list item: a date and the formatted amounts of that day's rows.
   */
  private static class DayGroup {
    public Date date;
    final List<String> operations = new ArrayList<>();
  }
}
