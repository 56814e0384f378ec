/*
 * Connects LoaderManager to the adapter: onCreateLoader makes an OperationChartLoader from the
 * bundle given to initLoader, ignoring the id, and onLoadFinished replaces the adapter's items
 * with the loaded list. A reset leaves the adapter's current items in place.
 */
package ru.quabenix.financialarchitect.ui.operationchart;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.List;

public class OperationChartLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ChartItem>> {

    private Context context;
    private ChartItemAdapter adapter;

    public OperationChartLoaderCallbacks(Context context, ChartItemAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public void onLoadFinished(Loader<List<ChartItem>> loader, List<ChartItem> chartItems) {
        adapter.setItems(chartItems);
    }

    @Override
    public Loader<List<ChartItem>> onCreateLoader(int i, Bundle bundle) {
        return new OperationChartLoader(context, bundle);
    }

    @Override
    public void onLoaderReset(Loader<List<ChartItem>> loader) {

    }
}
