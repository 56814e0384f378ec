/*
 * Hosts three statistics tabs (cash flow, income and expense) and one options menu whose entries
 * change the period, the per-tab filters and the chart settings kept in this fragment's fields.
 * initFromBundle must run before the menu is built, because it creates the three filters and the
 * period that the menu entries receive. Each menu listener stores its new value in a field or a
 * preference and then calls refreshTabs. The tab factories in createTabs read those fields each
 * time they build a tab fragment, and updateTabVisibility shows only the menu entries that belong
 * to the selected tab.
 */
package ru.quabenix.financialarchitect.ui.statistics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.fragment.base.BaseTabbedFragment;
import ru.quabenix.financialarchitect.di.Injectable;
import ru.quabenix.financialarchitect.core.features.accounts.HistoryLoader;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.DateRangePresets;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.ui.statistics.chart.ChartVisibilityAction;
import ru.quabenix.financialarchitect.ui.period.PeriodChooser;
import ru.quabenix.financialarchitect.ui.filters.menu.ChartTypeSelector;
import ru.quabenix.financialarchitect.ui.filters.menu.FilterOptions;
import ru.quabenix.financialarchitect.ui.filters.menu.PeriodSelector;

public class StatisticsFragment extends BaseTabbedFragment implements PeriodChooser.PeriodListener, Injectable {
    /**
     * Set from outside through StatisticsFragmentInjector. It must be in place before
     * onOptionsMenuCreated, which calls loadItems on it once for each of the three filter menus to
     * fill their account options.
     */
    HistoryLoader settings;

    /**
     * One filter per tab, so changing the income filter leaves the cash flow and expense tabs as
     * they are; each field is reassigned by its own menu listener.
     */
    private Filter cashFlowFilter;
    private Filter incomeFilter;
    private Filter expenseFilter;

    /**
     * The fragment takes no arguments; its state comes from initFromBundle and from the menu.
     */
    public static Bundle newArguments() {
        return new Bundle();
    }

    /**
     * period is the range all three tabs are built with; defaultPeriod keeps the initial year
     * range.
     */
    private DateRange period;
    private DateRange defaultPeriod;

    /**
     * Shows the menu entries of the given tab and hides the others. The keys looked up here must
     * match those given to the entries in onOptionsMenuCreated. Nothing changes if the tab or the
     * menu is null, if any of the five entries is missing, if the chartType entry is not a
     * ChartTypeSelector, or if the tab key is none of the three cases.
     */
    private void updateTabVisibility(TabInfo currentTab, OptionsMenu optionsMenu) {
        if (currentTab == null || optionsMenu == null)
            return;

        // Each local holds the entry of the key it is looked up with: statistics is the cash flow
        // filter, totalTransferFilterEntry is the income filter and totalExpenseFilterEntry is the
        // expense filter.
        MenuEntry category = optionsMenu.findChild("chartType");
        MenuEntry statistics = optionsMenu.findChild("cashFlowFilter");
        MenuEntry totalTransferFilterEntry = optionsMenu.findChild("incomeFilter");
        MenuEntry totalExpenseFilterEntry = optionsMenu.findChild("expenseFilter");
        MenuEntry chartVisibilityOption = optionsMenu.findChild("cashFlowChart");

        if (category instanceof ChartTypeSelector && chartVisibilityOption != null && statistics != null && totalTransferFilterEntry != null && totalExpenseFilterEntry != null) {
            ChartTypeSelector chartTypeSelector = (ChartTypeSelector) category;
            switch (currentTab.getKey()) {
                // The cash flow tab shows its line visibility action and its own filter, and the
                // chart type selector is hidden.
                case "tabCashFlow":
                    chartVisibilityOption.setVisible(true);
                    chartTypeSelector.setVisible(false);
                    statistics.setVisible(true);
                    totalTransferFilterEntry.setVisible(false);
                    totalExpenseFilterEntry.setVisible(false);
                    break;
                case "tabIncome":
                    chartVisibilityOption.setVisible(false);
                    chartTypeSelector.setVisible(true);
                    // The listener is replaced on every switch to a detail tab, so the one
                    // selector writes to the income or the expense preference depending on the
                    // current tab. For example, on tabIncome a pick is stored under
                    // statistic_income_chart_type, and refreshTabs rebuilds the income tab, which
                    // reads that key in createTabs.
                    chartTypeSelector.setListener(chartType -> {
                        PreferenceStore
                                .getInstance(getContext())
                                .putInt2("statistic_income_chart_type", chartType)
                                .commit();
                        refreshTabs();
                    });
                    statistics.setVisible(false);
                    totalTransferFilterEntry.setVisible(true);
                    totalExpenseFilterEntry.setVisible(false);
                    break;
                case "tabExpense":
                    chartVisibilityOption.setVisible(false);
                    chartTypeSelector.setVisible(true);
                    // Same as the income case, but the pick is stored under the expense key that
                    // the expense tab factory reads.
                    chartTypeSelector.setListener(chartType -> {
                        PreferenceStore
                                .getInstance(getContext())
                                .putInt2("statistic_expense_chart_type", chartType)
                                .commit();
                        refreshTabs();
                    });
                    statistics.setVisible(false);
                    totalTransferFilterEntry.setVisible(false);
                    totalExpenseFilterEntry.setVisible(true);
                    break;
            }
        }
    }

    /**
     * Builds every menu entry and then hands the menu to the base class. The entries use the keys
     * that updateTabVisibility looks up. It is called once the chart and filter entries exist, so
     * the entries for the current tab start in the right state. The period entry is not touched by
     * updateTabVisibility.
     */
    @Override
    protected void onOptionsMenuCreated(OptionsMenu optionsMenu) {
        // chart visibility
        ChartVisibilityAction chartVisibilityAction = new ChartVisibilityAction(optionsMenu, "cashFlowChart");
        chartVisibilityAction.setIconRes(R.drawable.ic_timeline_white_24px);
        // Changing which cash flow lines are shown only writes preferences, so refreshTabs is
        // needed to rebuild the tab that reads them.
        chartVisibilityAction.setOnComplete(this::refreshTabs);
        ChartTypeSelector chartTypeSelector = new ChartTypeSelector(optionsMenu, "chartType");
        chartTypeSelector.stackedBarChartOption();
        chartTypeSelector.pieChartOption();
        chartTypeSelector.lineChartOption();
        chartTypeSelector.setIconRes(R.drawable.ic_timeline_white_24px);


        // cash flow filter
        FilterOptions cashFlowFilterSelector = new FilterOptions(optionsMenu, "cashFlowFilter");
        cashFlowFilterSelector.currencyOption();
        cashFlowFilterSelector.accountOption(this, settings.loadItems());
        cashFlowFilterSelector.resetOption();
        // The selector starts from the current field value, so a rebuilt menu shows the filter
        // that is already in effect.
        cashFlowFilterSelector.setFilter(cashFlowFilter);
        cashFlowFilterSelector.setTitleRes(R.string.filter);
        cashFlowFilterSelector.setIconRes(R.drawable.ic_filter_list_white_24px);
        // Storing the new filter before refreshing lets the cash flow tab factory pass it to the
        // new fragment.
        cashFlowFilterSelector.setListener(newFilter -> {
            cashFlowFilter = newFilter;
            refreshTabs();
        });

        // income filter
        FilterOptions incomeFilterSelector = new FilterOptions(optionsMenu, "incomeFilter");
        // The income and expense selectors differ only in this category argument, 0 here and 1 for
        // expenses, which matches the byte each tab passes to createStatisticsDetailFragment.
        incomeFilterSelector.setCategoryOption((byte) 0);
        incomeFilterSelector.currencyOption();
        incomeFilterSelector.accountOption(this, settings.loadItems());
        incomeFilterSelector.resetOption();
        incomeFilterSelector.setFilter(incomeFilter);
        incomeFilterSelector.setTitleRes(R.string.filter);
        incomeFilterSelector.setIconRes(R.drawable.ic_filter_list_white_24px);
        incomeFilterSelector.setListener(newFilter -> {
            incomeFilter = newFilter;
            refreshTabs();
        });

        // expense filter
        FilterOptions expenseFilterSelector = new FilterOptions(optionsMenu, "expenseFilter");
        expenseFilterSelector.setCategoryOption((byte) 1);
        expenseFilterSelector.currencyOption();
        expenseFilterSelector.accountOption(this, settings.loadItems());
        expenseFilterSelector.resetOption();
        expenseFilterSelector.setFilter(expenseFilter);
        expenseFilterSelector.setTitleRes(R.string.filter);
        expenseFilterSelector.setIconRes(R.drawable.ic_filter_list_white_24px);
        expenseFilterSelector.setListener(newFilter -> {
            expenseFilter = newFilter;
            refreshTabs();
        });

        updateTabVisibility(currentTab(), optionsMenu);

        // date range
        PeriodSelector periodSelector = new PeriodSelector(optionsMenu, "period");
        periodSelector.weekOption();
        periodSelector.monthOption();
        periodSelector.yearOption();
        periodSelector.periodSetOption();
        periodSelector.resetOption();
        periodSelector.setPeriod(period);
        // The default period lets the reset option return to the year range set in initFromBundle.
        periodSelector.setDefaultPeriod(defaultPeriod);
        // The same update is also reached through onPeriodPicked when the period is changed inside
        // the cash flow tab.
        periodSelector.setListener(newPeriod -> {
            period = newPeriod;
            refreshTabs();
        });
        periodSelector.setTitleRes(R.string.period);
        periodSelector.setIconRes(R.drawable.ic_date_range_white_24px);


        super.onOptionsMenuCreated(optionsMenu);
    }

    /**
     * The tab factories are lambdas, so the period, the filters and the preferences are read when
     * a tab fragment is built, not when this list is made; this is what lets refreshTabs pick up
     * new values. The tab keys here are the ones updateTabVisibility switches on.
     */
    @Override
    protected List<TabInfo> createTabs() {
        PreferenceStore prefs = PreferenceStore.getInstance(getContext());

        List<TabInfo> tabs = new ArrayList<>();

        // The four line flags default to true, the same default ChartVisibilityAction uses when
        // reading these keys, so all lines show until the user deselects some.
        tabs.add(new TabInfo("tabCashFlow", getString(R.string.cashFlow), () -> Navigator.createStatisticsFilterFragment(
                prefs.getBoolean("statistic_cash_flow_line_visible", true),
                prefs.getBoolean("statistic_cash_flow_income_line_visible", true),
                prefs.getBoolean("statistic_cash_flow_expense_line_visible", true),
                prefs.getBoolean("statistic_cash_flow_transfer_line_visible", true),
                period,
                cashFlowFilter
        )));

        // The chart type falls back to 51 until the chart type selector stores a value for this
        // tab.
        tabs.add(new TabInfo("tabIncome", getString(R.string.incomes), () -> Navigator.createStatisticsDetailFragment((byte) 0, period, incomeFilter, prefs.getInt("statistic_income_chart_type", 51))));

        tabs.add(new TabInfo("tabExpense", getString(R.string.expenses), () -> Navigator.createStatisticsDetailFragment((byte) 1, period, expenseFilter, prefs.getInt("statistic_expense_chart_type", 51))));

        return tabs;
    }


    /**
     * Reached from CashFlowChartFragment.onPeriodChanged when this fragment is the one in
     * R.id.container; it has the same effect as the period menu listener.
     */
    @Override
    public void onPeriodPicked(DateRange newPeriod) {
        period = newPeriod;
        refreshTabs();
    }

    /**
     * Runs before the menu is built, which needs these fields. Each tab gets a new Filter, and
     * period and defaultPeriod start as the same year range instance.
     */
    @Override
    public void initFromBundle(Bundle savedInstanceState) {
        super.initFromBundle(savedInstanceState);

        setTitleRes(R.string.statistics);

        cashFlowFilter = new Filter();
        incomeFilter = new Filter();
        expenseFilter = new Filter();

        period = defaultPeriod = DateRangePresets.yearRange(getContext());
    }


    /**
     * Applies menu entry visibility again for the newly selected tab, using the menu held by the
     * base class; updateTabVisibility returns early if that menu is null.
     */
    @Override
    protected void onTabSelected(TabInfo tab) {
        updateTabVisibility(tab, optionsMenu());
    }

}
