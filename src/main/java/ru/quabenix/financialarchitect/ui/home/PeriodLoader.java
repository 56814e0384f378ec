/*
 * Loads the home cards for a period. doLoad fetches per-currency summaries with SummaryLoader and
 * turns them into cards with HomeItemsBuilder. The fragment is kept because the cards' click
 * actions navigate from it. Load errors are logged and also shown to the user.
 */
package ru.quabenix.financialarchitect.ui.home;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.summary.CurrencySummary;
import ru.quabenix.financialarchitect.summary.SummaryLoader;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.loader.SafeAsyncLoader;
import ru.quabenix.financialarchitect.util.ErrorReporter;

/**
 * Loads the home screen summary items for the given period.
 */
public class PeriodLoader extends SafeAsyncLoader<List<SummaryItem>> {

    private Fragment fragment;
    private DateRange period;

    public PeriodLoader(Fragment fragment, Bundle args) {
        super(fragment.getContext());
        this.fragment = fragment;
        // The bundle must be non-null and should carry the "period" entry that
        // HomeFragment.createArguments puts in it.
        this.period = args.getParcelable("period");
    }

    @Override
    public void onLoadError(Exception e) {
        AppLogger.logException(e);
        ErrorReporter.showError(getContext(), e);
    }

    @Override
    public List<SummaryItem> doLoad() {
        // observer is an inherited field that is passed through unchanged.
        List<CurrencySummary> summaries = SummaryLoader.loadSummaries(getContext(), observer,
                period);
        return HomeItemsBuilder.buildItems(fragment, summaries);
    }
}
