/*
 * Drives a list of income or expense operations for one period and filter, plus a per-currency
 * total for that type. The constructor starts two loaders: one returns operation rows that feed a
 * cursor adapter, and the other returns totals for every currency, from which onLoadFinished keeps
 * the column matching the type. A row cursor saved by bindCursor acts as the current selection,
 * which the open, copy and delete actions read until clearCursor or a click resets it. setPeriod
 * restarts both loaders with new arguments.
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

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.util.DateUtils;
import ru.quabenix.financialarchitect.util.ErrorReporter;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.service.expense.Expense;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.transaction.data.Transaction;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;
import ru.quabenix.financialarchitect.livedata.SingleResultLiveData;
import ru.quabenix.financialarchitect.dialogs.DeleteConfirm;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.provider.loaders.StatisticsLoaders;
import ru.quabenix.financialarchitect.provider.loaders.TransactionLoaders;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.ui.ViewCursorAdapter;
import ru.quabenix.financialarchitect.ui.period.PeriodChooser;

@SuppressWarnings("deprecation")
class OperationListPresenter implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

  private final Context context;

  /**
   * May be null, so it is checked before being written to loader arguments; any value other than
   * Income opens the expense forms and selects the expenses totals column.
   */
  private final OperationType type;
  private final ViewCursorAdapter adapter;
  /**
   * Both ids are compared in onCreateLoader and onLoadFinished to tell which query a callback
   * belongs to.
   */
  private final int operationsLoaderId;
  private final int totalLoaderId;
  private Filter filter;
  private DateRange period;
  private final DetailScreen fragment;
  private final dagger.Lazy<TransactionService> incomeProvider;
  private final dagger.Lazy<ExpenseService> expenseProvider;
  /**
   * Row cursor last passed to bindCursor, or null when nothing is selected; the selection actions
   * read the id column from it, so it must still be open at that row.
   */
  private Cursor cursor = null;
  /**
   * These indexes are filled by initFromCursor when the adapter receives a cursor; getColumnIndex
   * gives -1 for a column the cursor lacks.
   */
  private int idColumn;
  private int dateColumn;
  private int commentColumn;
  private int categoryColumn;
  private int amountColumn;
  private int currencyColumn;

  OperationListPresenter(
      DetailScreen fragment,
      int layout,
      Bundle arguments,
      dagger.Lazy<TransactionService> incomeProvider,
      dagger.Lazy<ExpenseService> expenseProvider
  ) {
    this.fragment = fragment;
    this.context = fragment.getContext();

    // Either value may be absent from the arguments and is then null.
    period = arguments.getParcelable("period");
    filter = arguments.getParcelable("filter");
    //noinspection ConstantConditions
    type = OperationType.fromCode(arguments.getInt("type"));

    adapter = new ViewCursorAdapter(context) {

      @Override
      public void bindRow(View itemView, Context context, Cursor cursor) {
        // The raw long amount and the row's currency title are joined into a single display string
        // before the fragment binds the row.
        String amount = Money.formatWithCurrency(cursor.getLong(amountColumn), cursor.getString(currencyColumn));
        OperationListPresenter.this.fragment.bindOperationRow(
            itemView,
            DateUtils.formatDate(new Date(cursor.getLong(dateColumn))),
            cursor.getString(categoryColumn),
            cursor.getString(commentColumn),
            amount
        );
      }

      @Override
      protected void initFromCursor(Cursor c) {
        // These names must match the projection passed to loadTransactions in onCreateLoader.
        idColumn = c.getColumnIndex("_id");
        dateColumn = c.getColumnIndex("date");
        commentColumn = c.getColumnIndex("comment");
        categoryColumn = c.getColumnIndex("category");
        amountColumn = c.getColumnIndex("amount");
        currencyColumn = c.getColumnIndex("currencyTitle");
      }
    };

    this.incomeProvider = incomeProvider;
    this.expenseProvider = expenseProvider;

    adapter.setLayoutResId(layout);
    adapter.setClickListener(this);
    adapter.setFragment(fragment);

    fragment.setListAdapter(adapter);

    // Operations query arguments: the type and period only when present, and the filter always,
    // even if null.
    Bundle queryArgs = new Bundle();
    if (type != null) type.writeToBundle(queryArgs);
    if (period != null) queryArgs.putParcelable("period", period);
    queryArgs.putParcelable("filter", filter);

    operationsLoaderId = AndroidUtils.nextLoaderId("operation_list");
    // initLoader reuses a loader already registered under this id and otherwise calls
    // onCreateLoader with these arguments.
    fragment.getLoaderManager().initLoader(operationsLoaderId, queryArgs, this);

    // The totals query carries no type, because its rows hold both incomes and expenses and
    // onLoadFinished chooses between them.
    queryArgs = new Bundle();
    if (period != null) queryArgs.putParcelable("period", period);
    queryArgs.putParcelable("filter", filter);

    totalLoaderId = AndroidUtils.nextLoaderId("operation_list_total");
    fragment.getLoaderManager().initLoader(totalLoaderId, queryArgs, this);
  }

  private void showError(Throwable e) {
    AppLogger.logException(e);
    ErrorReporter.showError(context, e);
  }

  private void openOperationFromCursor(Cursor cursor) {
    // With no cursor the id stays 0L and is still passed to the form.
    long entityId = 0L;

    if (cursor != null) {
      entityId = cursor.getLong(idColumn);
    }

    if (type == OperationType.Income) {
      Navigator.openIncomeFormLegacy(fragment, entityId);
    } else {
      Navigator.openExpenseFormLegacy(fragment, entityId);
    }

  }

  public void bindCursor(View listItemView) {
    cursor = adapter.getCursorForView(listItemView);
  }

  void setPeriod(DateRange newPeriod) {
    // Null-safe change test: null to null and equal ranges do nothing, while null to a range, or
    // one range to a different one, restarts the queries.
    if (period == null ? newPeriod != null : !period.equals(newPeriod)) {
      period = newPeriod;

      Bundle args = new Bundle();
      if (type != null) type.writeToBundle(args);
      // Unlike the constructor, the period is stored even when null, and both loaders share this
      // one bundle, including the type.
      args.putParcelable("period", period);
      args.putParcelable("filter", filter);

      // restartLoader drops the current loader for the id and builds a new one through
      // onCreateLoader with the new arguments.
      fragment.getLoaderManager().restartLoader(operationsLoaderId, args, this);
      fragment.getLoaderManager().restartLoader(totalLoaderId, args, this);
    }

  }

  public void updatePeriod(DateRange period) {
    // Without an activity there is no container to notify, so the call does nothing; otherwise the
    // period goes to the container fragment only if it is a PeriodListener.
    androidx.fragment.app.FragmentActivity activity = fragment.getActivity();

    if (activity == null) return;

    Fragment periodUpdatableFragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);

    if (periodUpdatableFragment != null && periodUpdatableFragment instanceof PeriodChooser.PeriodListener) {
      ((PeriodChooser.PeriodListener) periodUpdatableFragment).onPeriodPicked(period);
    }

  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    if (id == operationsLoaderId) {

      return TransactionLoaders.loadTransactions(
          context,
          OperationType.fromBundle(args),
          (DateRange) args.getParcelable("period"),
          (Filter) args.getParcelable("filter"),
          "_id",
          "date",
          "comment",
          "category",
          "amount",
          "currencyTitle"
      );

    } else {
      //noinspection ConstantConditions
      return StatisticsLoaders.loadTotals(
          context,
          (DateRange) args.getParcelable("period"),
          (Filter) args.getParcelable("filter"),
          "currencyTitle",
          "incomes",
          "expenses"
      );
    }

  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    if (loader.getId() == operationsLoaderId) {

      // Operation rows go straight to the adapter, which then calls initFromCursor and bindRow.
      adapter.changeCursor(data);

    } else if (loader.getId() == totalLoaderId) {

      if (data == null) return;

      // Rewinding before the loop makes it visit every row, even if the cursor was read before.
      data.moveToPosition(-1);
      ArrayList<String> totals = new ArrayList<>();
      String currency;
      Long amount;

      while (data.moveToNext()) {
        // Example for Income: rows (USD, incomes 500, expenses 200) and (EUR, incomes 0, expenses
        // 300) yield one formatted USD entry, since the EUR income is zero.
        amount = data.getLong(
            data.getColumnIndex(type == OperationType.Income ? "incomes" : "expenses")
        );

        if (amount != 0) {
          currency = data.getString(data.getColumnIndex("currencyTitle"));

          totals.add(Money.formatWithCurrency(amount, currency));
        }

      }

      fragment.showTotalAmounts(totals);

    }

  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {}

  public void addOperation() {
    if (type == OperationType.Income) {
      // Passing null opens an empty form for a new operation.
      Navigator.openIncomeForm(fragment, null);
    } else {
      Navigator.openExpenseForm(fragment, null);
    }
  }

  @Override
  public void onClick(View v) {
    // A click works from the clicked row itself and not from the stored selection, and it clears
    // the selection afterwards.
    Cursor cursor = adapter.getCursorForView(v);
    openOperationFromCursor(cursor);
    clearCursor();
  }

  public void editSelectedOperation() {
    // Requires an open selection cursor; it then opens the Navigator's copy variant of the form
    // with the selected row's id.
    if (!hasCursor()) return;
    if (cursor.isClosed()) return;

    long entityId = 0L;

    if (cursor != null) {
      entityId = cursor.getLong(idColumn);
    }

    if (type == OperationType.Income) {
      Navigator.openIncomeFormLegacyCopy(fragment, entityId);
    } else {
      Navigator.openExpenseFormLegacyCopy(fragment, entityId);
    }
  }

  // Loads the selected operation and asks for confirmation before deleting it.
  public void showSelectedEntity() {

    // The id is read here, before the asynchronous fetch, so the callback does not depend on the
    // cursor staying open.
    if (cursor == null || cursor.isClosed()) return;

    long operationId = cursor.getLong(idColumn);

    if (type == OperationType.Income) {

      // The fetch result is observed with the fragment as lifecycle owner; a failure is logged and
      // shown, and a success builds a DeleteConfirm from the service, the entity and its title
      // getter.
      SingleResultLiveData.create(
          incomeProvider.get().fetch(operationId)
      ).observe(fragment, result -> {

        if (!result.isSuccess()) {
          showError(result.getError());
          return;
        }

        Transaction transaction = result.getValue();

        DeleteConfirm<Transaction> deleteConfirm = new DeleteConfirm<>(
            fragment,
            incomeProvider.get(),
            transaction,
            Transaction::getTitle
        );

        deleteConfirm.run();
      });
    }

    // A separate check, so a null type or any type other than Income or Expense does nothing.
    if (type == OperationType.Expense) {

      SingleResultLiveData.create(
          expenseProvider.get().fetch(operationId)
      ).observe(fragment, result -> {

        if (!result.isSuccess()) {
          showError(result.getError());
          return;
        }

        Expense expense = result.getValue();

        DeleteConfirm<Expense> deleteConfirm = new DeleteConfirm<>(
            fragment,
            expenseProvider.get(),
            expense,
            Expense::getTitle
        );

        deleteConfirm.run();
      });

    }

  }

  public void openSelectedOperation() {
    // Needs an open selection cursor, and unlike onClick it leaves the selection set.
    if (!hasCursor()) return;
    if (cursor.isClosed()) return;
    openOperationFromCursor(cursor);
  }

  public DateRange getPeriod() {
    return period;
  }

  public boolean hasCursor() {
    return cursor != null;
  }

  /**
   * Only drops the reference; the cursor itself is not closed here.
   */
  public void clearCursor() {
    cursor = null;
  }
}
