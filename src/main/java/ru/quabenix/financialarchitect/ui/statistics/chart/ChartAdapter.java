/*
 * Binds each ChartItem into the R.layout.cash_flow_chart row set by CashFlowChartFragment, putting
 * its title into R.id.title and rendering its chart into R.id.chart.
 */
package ru.quabenix.financialarchitect.ui.statistics.chart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.chart.ChartRenderer;
import ru.quabenix.financialarchitect.ui.ItemListAdapter;

public class ChartAdapter extends ItemListAdapter<ChartItem> {
    public ChartAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(View view, Context context, ChartItem item) {
        TextView title = view.findViewById(R.id.title);
        title.setText(item.getTitle());

        ChartRenderer renderer = item.getChart();
        renderer.render(view, R.id.chart);
    }

    @Override
    public long getStableId(ChartItem item) {
        return 0;
    }
}
