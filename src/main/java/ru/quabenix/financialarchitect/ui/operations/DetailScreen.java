/*
 * Shows operations in a list fragment. The headers are a period chooser, a total row and a
 * divider, and a text footer follows the rows. The fragment's arguments and two lazy services go
 * to OperationListPresenter, which loads the rows and calls back bindOperationRow and
 * showTotalAmounts. The presenter only exists once onActivityCreated has run, so refresh,
 * onPeriodPicked and the context menu all depend on that order. Context menu choices are handed to
 * the presenter's methods for the selected row.
 */
package ru.quabenix.financialarchitect.ui.operations;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import dagger.Lazy;

import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.di.Injectable;
import ru.quabenix.financialarchitect.fragment.base.BaseTabbedFragment;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.ui.period.PeriodChooser;

/**
 * All tab, and the screen behind Navigator.openOperationsList: one row per operation under a period
 * chooser and a total row. Loading is delegated to OperationListPresenter.
 */
public class DetailScreen extends ListFragment implements BaseTabbedFragment.Refreshable, PeriodChooser.PeriodListener, Injectable {

    /**
     * Item ids of the context menu built in onCreateContextMenu; onContextItemSelected switches on
     * them, so each must stay distinct.
     */
    private static final int MENU_EDIT = 1;
    private static final int MENU_COPY = 2;
    private static final int MENU_DELETE = 3;

    /**
     * Same argument keys as SimpleListFragment. Type is stored as an int.
     */
    public static Bundle createArguments(int operationType, DateRange period, Filter filter) {
        // The bundle is passed whole to OperationListPresenter in onActivityCreated; only "title"
        // is read by this fragment itself.
        Bundle args = new Bundle();
        args.putInt("type", operationType);
        args.putParcelable("period", period);
        args.putParcelable("filter", filter);
        return args;
    }

    /**
     * The filter narrows the list to the category; the category path is only shown as the title.
     */
    public static Bundle createCategoryArguments(String categoryPath, int operationType, DateRange period, Filter filter) {
        // Adds "title" on top of the plain arguments; onActivityCreated sets it as the fragment
        // title when present.
        Bundle args = createArguments(operationType, period, filter);
        args.putString("title", categoryPath);
        return args;
    }

    // set by ProviderBinder
    Lazy<TransactionService> incomeServiceProvider;
    /**
     * Both providers are passed to the presenter as they stand when onActivityCreated runs.
     */
    Lazy<ExpenseService> expenseServiceProvider;

    /**
     * Filled by addHeaders; showTotalAmounts writes into it, so it needs onActivityCreated to have
     * run first.
     */
    private View totalView;
    private OperationListPresenter itemPresenter;

    @Override
    public void refresh() {
        // Relies on itemPresenter, which is created in onActivityCreated.
        UiHelper.showFabAction(this, R.drawable.ic_add_white_24px, itemPresenter::addOperation);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list draws no dividers of its own; the divider layout added after the total row
        // gives the only line.
        getListView().setDivider(null);

        // Header order is chooser, then total row, then divider, as on the other tabs.
        PeriodChooser periodChooser = new PeriodChooser(getContext());
        getListView().addHeaderView(periodChooser);
        // Runs after the chooser is added, so the total row is the second header and the divider
        // the third.
        addHeaders();

        itemPresenter = new OperationListPresenter(this, R.layout.transfer_list_item, getArguments(),
                incomeServiceProvider, expenseServiceProvider);
        // The chooser starts on the presenter's period, and later choices go to updatePeriod.
        periodChooser.setPeriod(itemPresenter.getPeriod());
        periodChooser.setOnPeriodChanges(itemPresenter::updatePeriod);

        String title = getArguments().getString("title");
        // Without a "title" argument the title is left as it was.
        if (title != null) {
            UiHelper.setFragmentTitle(this, title);
        }
    }

    private void addHeaders() {
        Context context = getContext();
        totalView = View.inflate(context, R.layout.total_list_item, null);
        getListView().addHeaderView(totalView);
        getListView().addHeaderView(View.inflate(context, R.layout.divider, null));
        TextView titleView = (TextView) totalView.findViewById(R.id.title);
        titleView.setText(R.string.total);
        // If adding the footer throws, the error is logged and the screen carries on without the
        // footer.
        try {
            getListView().addFooterView(View.inflate(context, R.layout.home_list_item_text, null));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Outside the tabs (opened by Navigator.openOperationsList) the container holds this screen, so
     * the chooser's period comes back here.
     */
    @Override
    public void onPeriodPicked(DateRange period) {
        itemPresenter.setPeriod(period);
    }

    public void bindOperationRow(View row, String date, String category, String comment, String amount) {
        ((TextView) row.findViewById(R.id.date)).setText(date);
        ((TextView) row.findViewById(R.id.accounts)).setText(category);
        TextView commentView = (TextView) row.findViewById(R.id.comment);
        commentView.setText(comment);
        // A null or empty comment hides the view, so the row takes no space for it; "" gives GONE.
        commentView.setVisibility(comment == null || comment.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) row.findViewById(R.id.from_amount)).setText(amount);
        // Rows here carry one amount, so the second amount view is hidden.
        row.findViewById(R.id.to_amount).setVisibility(View.GONE);
    }

    public void showTotalAmounts(List<String> values) {
        LinearLayout valuesLayout = (LinearLayout) totalView.findViewById(R.id.value);
        // Old values are removed first so repeated calls replace the totals rather than append; an
        // empty list leaves the row with no values.
        valuesLayout.removeAllViews();
        for (String value : values) {
            // One text view per value, e.g. two currencies give two lines.
            TextView valueView = (TextView) View.inflate(getContext(), R.layout.item_text, null);
            valueView.setText(value);
            valuesLayout.addView(valueView);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Tells the presenter which row the menu is for; onContextItemSelected acts only while the
        // presenter holds that row.
        itemPresenter.bindCursor(v);
        menu.add(0, MENU_EDIT, 0, R.string.edit);
        menu.add(0, MENU_COPY, 1, R.string.copy);
        menu.add(0, MENU_DELETE, 2, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every tab gets the selection; only the one holding a selected row acts on it.
        if (itemPresenter == null || !itemPresenter.hasCursor()) return super.onContextItemSelected(item);
        switch (item.getItemId()) {
            case MENU_EDIT:
                itemPresenter.openSelectedOperation();
                return true;
            case MENU_COPY:
                itemPresenter.editSelectedOperation();
                return true;
            case MENU_DELETE:
                itemPresenter.showSelectedEntity();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
}
