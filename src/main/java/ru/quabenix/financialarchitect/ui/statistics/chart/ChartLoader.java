/*
 * Loads the cash flow chart items for the period, filter and line flags carried in the Bundle from
 * CashFlowChartFragment.createArguments. doLoad asks StatisticsFactory for the period statistics
 * and turns them into ChartItems. Errors go to onLoadError, which logs them and shows them to the
 * user.
 */
package ru.quabenix.financialarchitect.ui.statistics.chart;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.loader.SafeAsyncLoader;
import ru.quabenix.financialarchitect.util.ErrorReporter;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.statistics.PeriodStatistics;
import ru.quabenix.financialarchitect.statistics.StatisticsFactory;

public class ChartLoader extends SafeAsyncLoader<List<ChartItem>> {

    private Context context;
    private DateRange period;
    private Filter filter;

    private boolean showCashFlow;
    private boolean showIncome;
    private boolean showExpense;
    private boolean showTransfer;

    /**
     * Flags absent from the Bundle read as false; the period and the filter come back as the
     * Parcelables stored under the same keys.
     */
    public ChartLoader(Context context, Bundle args) {
        super(context);

        showCashFlow = args.getBoolean("cash_flow_visible");
        showIncome = args.getBoolean("income_visible");
        showExpense = args.getBoolean("expense_visible");
        showTransfer = args.getBoolean("transfer_visible");
        filter = args.getParcelable("filter");
        period = args.getParcelable("period");
        this.context = context;
    }

    @Override
    public void onLoadError(Exception e) {
        AppLogger.logException(e);
        ErrorReporter.showError(getContext(), e);
    }

    /**
     * Chart building happens here as well, not in the adapter, so binding a row only renders a
     * chart that is already prepared.
     */
    @Override
    public List<ChartItem> doLoad() {
        List<PeriodStatistics> statisticsList = StatisticsFactory.create(getContext(), observer, period, filter);

        return ChartItemFactory.createItems(context, statisticsList, showCashFlow, showIncome, showExpense, showTransfer);
    }

}
