/*
 * Builds a CurrencySummary for each currency the repository returns, in that order, and keeps only
 * those with some data. Each summary runs its queries in its constructor, so one call does that
 * work for every currency on the calling thread.
 */
package ru.quabenix.financialarchitect.summary;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.currency.CurrencyRepository;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.loader.UriChangeObserver;

public class SummaryLoader
{
    public static List<CurrencySummary> loadSummaries(Context context,
        UriChangeObserver listener, DateRange period)
    {
        CurrencyRepository currencyRepository = new CurrencyRepository(context);
        currencyRepository.setListener(listener);
        List<Currency> currencies = currencyRepository.findAll();
        List<CurrencySummary> summaries = new ArrayList<>();
        for (Currency currency : currencies)
        {
            // The same listener goes to the repository and to each summary's queries.
            CurrencySummary summary = new CurrencySummary(currency,
                period, context, listener);
            // Currencies without any data are skipped
            if (summary.getAssets() == 0L
                && summary.getExpenses() == 0L
                && summary.getIncome() == 0L
                && summary.getBudgets() == 0L
                && summary.getTotalDebts() == 0L
                && summary.getAverageSixMonths() == 0L)
            {
                // A currency is dropped only when all six checked figures are zero; a nonzero
                // value in any of them, negative included, keeps it.
                continue;
            }
            summaries.add(summary);
        }
        return summaries;
    }
}
