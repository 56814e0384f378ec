/*
 * Shows the cash flow charts of the statistics screen as a list with a period chooser header.
 * createArguments packs the line flags, period and filter into a Bundle whose keys ChartLoader
 * reads. onActivityCreated passes that Bundle to the loader, and the loader's callbacks fill a
 * ChartAdapter. A period change in the header is not applied here; it is forwarded to the period
 * listener fragment in R.id.container, which rebuilds the tabs with the new period.
 */
package ru.quabenix.financialarchitect.ui.statistics.chart;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.ui.period.PeriodChooser;

public class CashFlowChartFragment extends ListFragment {
    /**
     * The keys written here must match those read in ChartLoader's constructor, where a missing
     * flag would read as false.
     */
    public static Bundle createArguments(boolean showCashFlow, boolean showIncome, boolean showExpense, boolean showTransfer, DateRange period, Filter filter) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("cash_flow_visible", showCashFlow);
        arguments.putBoolean("income_visible", showIncome);
        arguments.putBoolean("expense_visible", showExpense);
        arguments.putBoolean("transfer_visible", showTransfer);
        arguments.putParcelable("period", period);
        arguments.putParcelable("filter", filter);

        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * Looks up the fragment in the activity's container. If it implements PeriodListener, as
     * StatisticsFragment does, it receives the new period, and this list is rebuilt from there
     * rather than reloaded here.
     */
    public void onPeriodChanged(DateRange newPeriod) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null && fragment instanceof PeriodChooser.PeriodListener) {
            ((PeriodChooser.PeriodListener) fragment).onPeriodPicked(newPeriod);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(null);
        getListView().setBackgroundColor(LocaleContextWrapper.resolveColor(getContext(), R.attr.backgroundColor));

        PeriodChooser dateChooser = new PeriodChooser(getContext());
        // The header is added before setListAdapter, the order that ListView requires on older
        // platform versions.
        getListView().addHeaderView(dateChooser);
        dateChooser.setPeriod((DateRange) getArguments().getParcelable("period"));
        dateChooser.setOnPeriodChanges(this::onPeriodChanged);

        ChartAdapter adapter = new ChartAdapter(getContext());
        adapter.setLayoutResId(R.layout.cash_flow_chart);
        setListAdapter(adapter);

        // The loader gets this fragment's arguments, so it draws with the period, filter and flags
        // set when the tab was created.
        int cashFlowLoaderId = AndroidUtils.nextLoaderId("statistic_cashFlow");
        getLoaderManager().initLoader(cashFlowLoaderId, getArguments(), new ChartLoaderCallbacks(getContext(), adapter));
    }

}
