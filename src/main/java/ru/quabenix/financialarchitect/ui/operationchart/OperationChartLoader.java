/*
 * Loads chart items off the main thread. The constructor copies filter, period, operation type and
 * chart type from the bundle. doLoad builds a ReportBuilder report for them, then picks a
 * ChartBuilder by chart type to turn the report into chart items. Load failures go to onLoadError,
 * which logs them and shows them to the user.
 */
package ru.quabenix.financialarchitect.ui.operationchart;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.loader.SafeAsyncLoader;
import ru.quabenix.financialarchitect.util.ErrorReporter;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.statistics.ReportBuilder;

public class OperationChartLoader extends SafeAsyncLoader<List<ChartItem>> {
    private Context context;
    private Filter filter;
    private DateRange period;
    private byte operationType;
    private int chartType;

    /**
     * Reads the same keys that OperationChartFragment.newArguments writes.
     */
    public OperationChartLoader(Context context, Bundle b) {
        super(context);
        filter = b.getParcelable("filter");
        period = b.getParcelable("period");
        operationType = b.getByte("operation_type");
        chartType = b.getInt("chart_type");
        this.context = context;
    }


    private ChartBuilder createBuilder() {
        ChartBuilder chartBuilder;
        // Each anonymous builder only supplies createChartItem: 52 makes pie items, 53 line items
        // and 51 ChartDataBuilder items. Each one ignores its context parameter and passes the
        // loader's stored context instead.
        switch (chartType) {
            case 52:
                chartBuilder = new ChartBuilder() {
                    @Override
                    protected ChartItem createChartItem(Context context, ReportBuilder.CurrencyGroup currencyGroup,
                                                         Map<Long, String> labels,
                                                         DateRange period, String currencyTitle, String title) {
                        return new PieChartItem(OperationChartLoader.this.context, currencyGroup, labels,
                                period, currencyTitle, title);
                    }
                };
                break;
            case 53:
                chartBuilder = new ChartBuilder() {
                    @Override
                    protected ChartItem createChartItem(Context context, ReportBuilder.CurrencyGroup currencyGroup,
                                                         Map<Long, String> labels,
                                                         DateRange period, String currencyTitle, String title) {
                        return new LineChartItem(OperationChartLoader.this.context, currencyGroup, labels,
                                period, currencyTitle, title);
                    }
                };
                break;
            case 51:
                chartBuilder = new ChartBuilder() {
                    @Override
                    protected ChartItem createChartItem(Context context, ReportBuilder.CurrencyGroup currencyGroup,
                                                         Map<Long, String> labels,
                                                         DateRange period, String currencyTitle, String title) {
                        return new ChartDataBuilder(OperationChartLoader.this.context, currencyGroup, labels,
                                period, currencyTitle, title);
                    }
                };
                break;
            default:
                chartBuilder = null;
                break;
        }
        return chartBuilder;
    }

    @Override
    public void onLoadError(Exception e) {
        AppLogger.logException(e);
        ErrorReporter.showError(getContext(), e);
    }

    @Override
    public List<ChartItem> doLoad() {
        ReportBuilder reportBuilder = new ReportBuilder(getContext(), observer);
        // build must finish before buildChartItems, which reads this report's result, currency
        // titles and category titles.
        reportBuilder.build(operationType, period, filter);

        return createBuilder().buildChartItems(context, reportBuilder, period);
    }
}
