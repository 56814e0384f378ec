/*
 * Displays the budget list for one period, with a period chooser as the list header and one
 * multilevel row per category group. BudgetListCallbacks does the loading and calls back here to
 * bind each group, to show a details dialog on click and to update the chooser when data arrives.
 * Changes made in the chooser go the other way, into BudgetListCallbacks.onPeriodChanged. Amounts
 * are coloured green, orange or red by their budget status.
 */
package ru.quabenix.financialarchitect.ui.budget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.util.Money;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.ui.budget.BudgetListCallbacks.BudgetGroup;
import ru.quabenix.financialarchitect.ui.budget.BudgetListCallbacks.BudgetStatus;
import ru.quabenix.financialarchitect.ui.period.PeriodChooser;

public class BudgetListFragment extends ListFragment {

  private BudgetListCallbacks loader;
  private PeriodChooser periodView;

  public static Bundle createArguments() {
    Bundle args = new Bundle();
    // The list starts on a one-month range.
    args.putParcelable("period", new DateRange(DateRange.RangeUnit.MONTH));
    return args;
  }

  private void applyStatusColor(TextView textView, BudgetStatus status) {
    int colorId = 0;
    // Rows without a budget keep the layout's default text colour.
    if (status == BudgetStatus.NO_BUDGET) {
      return;
    }
    switch (status) {
      case OK:
        colorId = R.attr.myGreen;
        break;
      case OVER_08_OF_BUDGET:
        colorId = R.attr.myOrange;
        break;
      case OVER_BUDGET:
        colorId = R.attr.myRed;
        break;
    }
    textView.setTextColor(LocaleContextWrapper.resolveColor(getContext(), colorId));
  }

  private void openExpenses(Long categoryId, String categoryTitle) {
    Filter filter = new Filter();
    // For the total group the category id is null, so the filter is left as created instead of
    // being narrowed to one expense category.
    if (categoryId != null) {
      filter.clearCategories();
      filter.addExpenseCategoryId(categoryId);
    }
    Navigator.openOperationsList(this, categoryTitle,
        OperationType.Expense.getCode(), periodView.getPeriod(), filter);
  }

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    setHasOptionsMenu(false);
  }

  public void bindGroup(View view, BudgetGroup item) {
    TextView category = view.findViewById(R.id.itemTitle);
    int padding = category.getPaddingRight();
    // Indents by level: with a right padding of 10 px, level 1 gets 10, level 2 gets 15 + 10 = 25
    // and level 3 gets 40.
    category.setPadding((int) (padding * 1.5) * (item.level - 1) + padding, 0,
        padding, 0);
    category.setText(item.categoryTitle);

    LinearLayout content = view.findViewById(R.id.itemValue);
    // Cleared first because the row view may be reused for another group.
    content.removeAllViews();
    for (BudgetGroup.BudgetRow row : item.rows) {
      // Currencies with neither a budget nor spending are skipped; the others show the remaining
      // amount, budget minus expenses, coloured by status.
      if (row.expenses == 0 && row.budget == 0) {
        continue;
      }
      TextView amountView = (TextView) View.inflate(
          getContext(), R.layout.item_text, null);
      String amount = Money.formatWithCurrency(row.budget - row.expenses, row.name);
      amountView.setText(amount);
      applyStatusColor(amountView, row.status());
      content.addView(amountView);
    }
  }

  public void onPeriodChanged(DateRange p) {
    periodView.setPeriod(p);
  }

  public void showDetails(BudgetGroup item) {
    Context context = getContext();

    TableLayout content = (TableLayout) View.inflate(
        context, R.layout.budget_info_screen, null);
    LinearLayout expenseRow = content.findViewById(R.id.expense);
    LinearLayout budgetRow = content.findViewById(R.id.budget);
    LinearLayout remainingRow = content.findViewById(R.id.remainingBudget);
    LinearLayout averageRow = content.findViewById(R.id.average);

    boolean anyVisible = false;
    for (BudgetGroup.BudgetRow row : item.rows) {
      // Only currencies with a positive budget add remaining and budget lines, and each section's
      // parent is made visible once any row fills it.
      if (row.budget > 0) {
        ((View) budgetRow.getParent()).setVisibility(View.VISIBLE);
        ((View) remainingRow.getParent()).setVisibility(View.VISIBLE);
        anyVisible = true;
        TextView amountView = addAmountRow(remainingRow,
            Money.formatWithCurrency(row.remaining(), row.name));
        applyStatusColor(amountView, row.status());
        addAmountRow(budgetRow, Money.formatWithCurrency(row.budget, row.name));
      }
      if (row.expenses > 0) {
        ((View) expenseRow.getParent()).setVisibility(View.VISIBLE);
        anyVisible = true;
        addAmountRow(expenseRow, Money.formatWithCurrency(row.expenses, row.name));
      }
      if (row.average != 0) {
        ((View) averageRow.getParent()).setVisibility(View.VISIBLE);
        anyVisible = true;
        addAmountRow(averageRow, Money.formatWithCurrency(row.average, row.name));
      }
    }
    // No dialog appears when no row had a budget, expenses or an average.
    if (anyVisible) {
      AlertDialogBuilder ad = new AlertDialogBuilder(context);
      ad.title(item.categoryTitle);
      ad.positiveButtonRes(android.R.string.ok, null);
      // The neutral button opens the expense operations of this category over the chooser's
      // current period.
      ad.neutralButtonRes(R.string.expenses, (dialog, which) -> openExpenses(
          item.categoryId, item.categoryTitle));
      ad.customView(content);
      ad.create().show();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedState) {
    super.onActivityCreated(savedState);
    periodView = new PeriodChooser(getContext());
    periodView.unbindTitleClick();
    // The chooser header is added before BudgetListCallbacks sets the list adapter.
    getListView().addHeaderView(periodView);
    getListView().setHeaderDividersEnabled(false);
    getListView().setDivider(null);

    loader = new BudgetListCallbacks(this, R.layout.list_item_multiple_multilevel);
    // Period changes from the header go straight to the loader callbacks, which ignore an
    // unchanged period.
    periodView.setOnPeriodChanges(loader::onPeriodChanged);
  }

  private TextView addAmountRow(LinearLayout parent, String string) {
    TextView amountView = (TextView) View.inflate(getContext(), R.layout.item_text, null);
    amountView.setText(string);
    parent.addView(amountView);
    return amountView;
  }
}
