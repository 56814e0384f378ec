/*
 * Binds chart items to list rows: the row's title TextView gets the item's title, and the item's
 * renderer draws into the view with id chart inside the row layout that the fragment chose for the
 * chart type.
 */
package ru.quabenix.financialarchitect.ui.operationchart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.ui.ItemListAdapter;

public class ChartItemAdapter extends ItemListAdapter<ChartItem> {

    public ChartItemAdapter(Context context) {
        super(context);
    }

    @Override
    public long getStableId(ChartItem chartItem) {
        return 0;
    }

    @Override
    public void bindItem(View view, Context context, ChartItem chartItem) {
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(chartItem.getTitle());
        chartItem.getChart().render(view, R.id.chart);
    }
}
