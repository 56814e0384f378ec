/*
 * Hosts the tabbed expense or income screen: four tabs built from shared period, filter, operation
 * type and chart type fields. Changes arrive from the options menu and, through updateFilters and
 * onPeriodPicked, from child fragments; each ends in refreshTabs. initFromBundle sets the defaults
 * and reads the type and the stored chart type. onOptionsMenuCreated then builds the chart type,
 * filter and period menus from that state.
 */
package ru.quabenix.financialarchitect.ui.operations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.fragment.base.BaseTabbedFragment;
import ru.quabenix.financialarchitect.common.fragment.menu.MenuEntry;
import ru.quabenix.financialarchitect.common.fragment.menu.OptionsMenu;
import ru.quabenix.financialarchitect.di.Injectable;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.filter.DateRangePresets;
import ru.quabenix.financialarchitect.filter.Filter;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.ui.filters.menu.ChartTypeSelector;
import ru.quabenix.financialarchitect.ui.filters.menu.FilterOptions;
import ru.quabenix.financialarchitect.ui.filters.menu.PeriodSelector;
import ru.quabenix.financialarchitect.ui.period.PeriodChooser;

public class OperationChartsFragment extends BaseTabbedFragment implements PeriodChooser.PeriodListener, Injectable {

	private DateRange period;
	private Filter filter;
    private Filter defaultFilter;
	private DateRange defaultPeriod;
	/**
	 * 1 for expenses and 0 for incomes, as written by createExpenseArguments and
	 * createIncomeArguments.
	 */
	private byte operationType;
    /**
     * Preference key for the stored chart type, kept separate for expenses and incomes.
     */
    private String chartTypeKey;
    private int chartType;
	
	/**
	 * Set through ChartFragmentProviders and read only while the options menu is built.
	 */
	Lazy<ExpenseService> expenseSummaryProvider;
	Lazy<TransactionService> incomeSummaryProvider;

	public static Bundle createExpenseArguments() {
		Bundle args = new Bundle();
		args.putByte("type", (byte) 1);
		return args;
	}

	public static Bundle createIncomeArguments() {
		Bundle args = new Bundle();
		args.putByte("type", (byte) 0);
		return args;
	}

	/**
	 * The chart type entry is visible only while the tab keyed tabCharts is selected.
	 */
	private void syncChartTab(TabInfo tab,OptionsMenu menu) {
		if (tab==null || menu==null) return;
		MenuEntry entry = menu.findChild("chartType");
		if (entry==null) return;
		entry.setVisible(tab.getKey().equals("tabCharts"));
	}

	// any requestCode other than -1 switches back to the first tab
	public void updateFilters(int requestCode, DateRange period, Filter filter) {
		if (requestCode != -1) {
			viewPager.post(() -> viewPager.setCurrentItem(0));
		}
		// A null period or filter leaves that value unchanged, so a caller can update one without
		// the other. The matching menu entry is updated to show the new value.
		if (period != null) {
			this.period = period;
			MenuEntry periodEntry = optionsMenu().findChild("period");
			if (periodEntry instanceof PeriodSelector)
				((PeriodSelector) periodEntry).setPeriod(this.period);
		}
		if (filter != null) {
			this.filter = filter;
			MenuEntry filterEntry = optionsMenu().findChild("filter");
			if (filterEntry instanceof FilterOptions)
				((FilterOptions) filterEntry).setFilter(this.filter);
		}
		refreshTabs();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		tabLayout.setTabMode(0);
		return view;
	}

    @Override
    protected void onOptionsMenuCreated(OptionsMenu menu) {
        ChartTypeSelector chartTypeSelector = new ChartTypeSelector(menu, "chartType");
        chartTypeSelector.stackedBarChartOption();
        chartTypeSelector.pieChartOption();
        chartTypeSelector.lineChartOption();
        // Stores the chosen type under chartTypeKey so it persists, then rebuilds the tabs, whose
        // charts factory reads chartType.
        chartTypeSelector.setListener(chartType -> {
            this.chartType = chartType;
            PreferenceStore prefs = PreferenceStore.getInstance(getContext());
            prefs.putInt2(this.chartTypeKey, chartType);
            prefs.commit();
            refreshTabs();
        });
        chartTypeSelector.setIconRes(R.drawable.ic_timeline_white_24px);
        syncChartTab(currentTab(),menu);

        FilterOptions filterMenu = new FilterOptions(menu, "filter");
        filterMenu.setCategoryOption(operationType);
        filterMenu.currencyOption();
        // Only types 1 and 0 get an account option, each fed from fetchAll of its own lazily
        // created service.
        if (operationType == 1)
            filterMenu.accountOption(this, expenseSummaryProvider.get().fetchAll());
        if (operationType == 0)
            filterMenu.accountOption(this, incomeSummaryProvider.get().fetchAll());
        filterMenu.commentOption();
        filterMenu.resetOption();
        filterMenu.setFilter(filter);
        // Menu listeners pass -1, so a filter or period change keeps the current tab.
        filterMenu.setListener(filter -> updateFilters(-1, null, filter));
        filterMenu.setTitleRes(R.string.filter);
        filterMenu.setIconRes(R.drawable.ic_filter_list_white_24px);

        PeriodSelector periodMenu = new PeriodSelector(menu, "period");
        periodMenu.weekOption();
        periodMenu.monthOption();
        periodMenu.yearOption();
        periodMenu.periodSetOption();
        periodMenu.resetOption();
        periodMenu.setPeriod(period);
        periodMenu.setDefaultPeriod(defaultPeriod);
        periodMenu.setListener(period -> updateFilters(-1, period, null));
        periodMenu.setTitleRes(R.string.period);
        periodMenu.setIconRes(R.drawable.ic_date_range_white_24px);

        super.onOptionsMenuCreated(menu);
    }
	
	@Override
	protected List<TabInfo> createTabs() {
		// Each tab holds a lambda that reads the fields when it runs, so fragments created after
		// updateFilters see the current period, filter and chart type.
		List<TabInfo> tabs = new ArrayList<>();
		tabs.add(new TabInfo(getString(R.string.all),
                () -> Navigator.createOperationsListFragment(operationType, period, filter)
        ));
		tabs.add(new TabInfo(getString(R.string.days),
                () -> Navigator.createOperationDetailFragment(operationType, period, filter)
        ));
		tabs.add(new TabInfo(getString(R.string.categories),
                () -> Navigator.createOperationPickerFragment(operationType, period, filter)
        ));
		// Only this tab has a key, which syncChartTab matches against.
		tabs.add(new TabInfo("tabCharts", getString(R.string.charts),
                () -> Navigator.createStatisticsDetailFragment(operationType, period, filter, chartType)
        ));
		return tabs;
	}

	@Override
	public void onPeriodPicked(DateRange period) {
		updateFilters(-1,period,null);
	}

    @Override
	public void initFromBundle(Bundle savedInstanceState) {
		super.initFromBundle(savedInstanceState);

        // A new Filter and the month range become the defaults and also seed the working period
        // and filter.
        defaultFilter = new Filter();
		defaultPeriod = DateRangePresets.monthRange(getContext());
		period = defaultPeriod;
		filter = defaultFilter;

		Bundle args = getArguments();
		// Without arguments or a type entry, the screen defaults to expenses (1).
		byte operationType = args == null ? (byte) 1 : args.getByte("type", (byte) 1);
		this.operationType = operationType;
        setTitleRes(operationType==1 ? R.string.expenses : R.string.incomes);
        chartTypeKey = operationType == 1 ? "operation_expense_chart_type" : "operation_income_chart_type";
        // Falls back to 52 when no chart type has been stored under this key.
        chartType = PreferenceStore.getInstance(getContext()).getInt(chartTypeKey, 52);
	}

	@Override
	protected void onTabSelected(TabInfo tab) {
		syncChartTab(tab,optionsMenu());
	}
}
