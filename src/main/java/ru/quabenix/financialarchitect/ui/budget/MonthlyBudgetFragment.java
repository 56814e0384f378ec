/*
 * Tabbed screen titled with the monthly budget string, holding two tabs: limits, built by the
 * budget plan factory, and remaining, built by the budget list factory.
 */
package ru.quabenix.financialarchitect.ui.budget;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.fragment.base.BaseTabbedFragment;

public class MonthlyBudgetFragment extends BaseTabbedFragment {

    public static Bundle newInstance() {
        return new Bundle();
    }

    @Override
    protected List<TabInfo> createTabs() {
        List<TabInfo> tabs = new ArrayList<>();
        // Tabs keep list order; each receives a Navigator factory method reference instead of a
        // fragment instance.
        tabs.add(new TabInfo(getString(R.string.limits), Navigator::createBudgetPlanFragment));
        tabs.add(new TabInfo(getString(R.string.remain), Navigator::createBudgetListFragment));
        return tabs;
    }

    @Override
    public void initFromBundle(Bundle args) {
        super.initFromBundle(args);
        setTitleRes(R.string.monthlyBudget);
    }

}
