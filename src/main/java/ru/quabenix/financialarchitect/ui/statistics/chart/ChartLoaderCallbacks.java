/*
 * Connects the loader manager to the cash flow list: it creates a ChartLoader from the arguments
 * given to initLoader and hands finished results to the adapter.
 */
package ru.quabenix.financialarchitect.ui.statistics.chart;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.List;

public class ChartLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ChartItem>> {
    private ChartAdapter adapter;
    private Context context;

    public ChartLoaderCallbacks(Context context, ChartAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public void onLoadFinished(Loader<List<ChartItem>> loader, List<ChartItem> data) {
        adapter.setItems(data);
    }

    /**
     * Nothing is cleared here, so the adapter keeps the last loaded items after a reset.
     */
    @Override
    public void onLoaderReset(Loader<List<ChartItem>> loader) {

    }

    @Override
    public Loader<List<ChartItem>> onCreateLoader(int id, Bundle args) {
        return new ChartLoader(context, args);
    }
}
