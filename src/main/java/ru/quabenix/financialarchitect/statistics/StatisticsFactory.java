/*
 * Builds one PeriodStatistics per currency for a date range and filter. It loads all currencies
 * with the observer as listener, and narrows them to the filter's currency ids when that list is
 * not empty. It then loads each statistics object and keeps only those with at least one non-zero
 * total. The result follows the repository's currency order.
 */
package ru.quabenix.financialarchitect.statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.loader.UriChangeObserver;
import ru.quabenix.financialarchitect.currency.Currency;
import ru.quabenix.financialarchitect.currency.CurrencyRepository;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.Filter;

public class StatisticsFactory {

    public static List<PeriodStatistics> create(Context context, UriChangeObserver database, DateRange dateRange,
                                                Filter filter) {
        List<PeriodStatistics> list = new ArrayList<>();

        CurrencyRepository currencyRepository = new CurrencyRepository(context);
        currencyRepository.setListener(database);
        List<Currency> currencyList = currencyRepository.findAll();

        // An empty currency id list keeps every currency.
        if (!filter.getCurrencyIds().isEmpty())
            removeUnlisted(currencyList, filter.getCurrencyIds());

        for (Currency currency : currencyList) {
            PeriodStatistics periodStatistics = new PeriodStatistics(context, database);
            periodStatistics.load(currency, dateRange, filter);
            // A currency with no activity in the range, meaning all four totals are zero, is left
            // out of the result.
            if (periodStatistics.getBalanceTotal() == 0L
                    && periodStatistics.getIncomeTotal() == 0L
                    && periodStatistics.getExpensesTotal() == 0L
                    && periodStatistics.getTransfersTotal() == 0L)
                continue;

            list.add(periodStatistics);
        }

        return list;
    }

    /**
     * Removes entries in place from the given list. For example, [A, B, C] with only C's id listed
     * removes A at index 0, then B at index 0 again, leaving [C].
     */
    private static void removeUnlisted(List<Currency> from, List<Long> ids) {
        for (int i = 0; i < from.size(); i++) {
            if (!ids.contains(from.get(i).getId())) {
                from.remove(i);
                // the next element has shifted into index i
                i--;
            }
        }
    }
}
