/*
 * Links the loader manager to the home list. Each created loader is a PeriodLoader for the stored
 * fragment and the argument bundle, and each finished result replaces the adapter's items.
 */
package ru.quabenix.financialarchitect.ui.home;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.List;

/**
 * Creates the home screen loader and puts the loaded summary items into the adapter.
 */
public class HomeLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<SummaryItem>> {
    private Fragment fragment;
    private HomeAdapter adapter;

    public HomeLoaderCallbacks(Fragment fragment, HomeAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onLoadFinished(Loader<List<SummaryItem>> loader, List<SummaryItem> transactions) {
        adapter.setItems(transactions);
    }

    /**
     * Nothing is cleared on reset, so the adapter keeps its last items.
     */
    @Override
    public void onLoaderReset(Loader<List<SummaryItem>> loader) {
    }

    @Override
    public Loader<List<SummaryItem>> onCreateLoader(int id, Bundle args) {
        return new PeriodLoader(fragment, args);
    }
}
