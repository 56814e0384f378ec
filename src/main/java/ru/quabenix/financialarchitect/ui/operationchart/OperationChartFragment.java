/*
 * List screen showing charts for one operation type and period. newArguments packs the bundle, and
 * onActivityCreated reads it back, places a PeriodChooser header above the list, sets the
 * adapter's row layout for the chart type, and starts a loader. The loader's callbacks build
 * OperationChartLoader from the same bundle and hand its chart items to the adapter. Period
 * changes picked in the header are only forwarded to the fragment shown in the container.
 */
package ru.quabenix.financialarchitect.ui.operationchart;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.fragment.base.BaseTabbedFragment;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.ui.period.PeriodChooser;

public class OperationChartFragment extends ListFragment implements BaseTabbedFragment.Refreshable {

    /**
     * These keys must match the ones read in onActivityCreated and in OperationChartLoader's
     * constructor.
     */
    public static Bundle newArguments(byte type, DateRange period, Filter filter, int chartType) {
        Bundle b = new Bundle();
        b.putParcelable("period", period);
        b.putParcelable("filter", filter);
        b.putInt("chart_type", chartType);
        b.putByte("operation_type", type);
        return b;
    }

    private int getLayoutForChartType(int chartType) {
        int layout;
        // 52 selects the pie layout and 53 the line layout; 51 and any other value fall back to
        // stacked bars. The same three values pick the chart item kind in OperationChartLoader.
        switch (chartType) {
            case 52:
            layout = R.layout.pie_chart;
            break;
            case 53:
            layout = R.layout.line_chart;
            break;
            case 51:
            default:
            layout = R.layout.stacked_bar_chart;
            break;
        }
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void refresh() {
        UiHelper.updateToolbarState(this);
    }

    /**
     * This fragment does not reload itself here; the change reaches data only if the fragment in
     * R.id.container implements PeriodListener, and otherwise it is dropped.
     */
    public void onPeriodChanged(DateRange period) {
        if (getActivity() == null) return;
        Fragment detailsFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if (detailsFragment != null && detailsFragment instanceof PeriodChooser.PeriodListener) {
            ((PeriodChooser.PeriodListener) detailsFragment).onPeriodPicked(period);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getContext() == null) return;

        Bundle b = getArguments();
        // Without arguments, period is null, and chart type and operation type are 0, so the
        // stacked bar layout is used.
        DateRange period = b == null ? null : (DateRange) b.getParcelable("period");
        int chartType = b == null ? 0 : b.getInt("chart_type");
        byte operationType = b == null ? 0 : b.getByte("operation_type");

        getListView().setDivider(null);

        getListView().setBackgroundColor(LocaleContextWrapper.resolveColor(getContext(), R.attr.backgroundColor));

        PeriodChooser periodChooser = new PeriodChooser(getContext());
        // On older platform versions ListView accepted header views only before an adapter was
        // set, so the header must be added before setListAdapter.
        getListView().addHeaderView(periodChooser);
        periodChooser.setPeriod(period);
        periodChooser.setOnPeriodChanges(this::onPeriodChanged);

        ChartItemAdapter adapter = new ChartItemAdapter(getContext());
        adapter.setLayoutResId(getLayoutForChartType(chartType));
        setListAdapter(adapter);

        // loader id is derived from the operation type name
        int loaderId = AndroidUtils.nextLoaderId("operation_chart_" +
                (operationType == 0 ? "income" : "expense"));
        // The fragment arguments become the loader bundle that onCreateLoader passes to
        // OperationChartLoader.
        getLoaderManager().initLoader(loaderId, getArguments(),
                new OperationChartLoaderCallbacks(getContext(), adapter));
    }
}
