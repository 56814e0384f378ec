/*
 * Builds the debts screen as a tabbed fragment with two tabs in display order: credit cards, then
 * credits. Each tab pairs a localized title with a Navigator factory method reference. onCreate
 * sets the title only after the base setup, and newArguments supplies an empty bundle.
 */
package ru.quabenix.financialarchitect.debt.list;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.fragment.base.BaseTabbedFragment;

public class DebtListFragment extends BaseTabbedFragment {

    public static Bundle newArguments() {
        return new Bundle();
    }

    @Override
    protected List<TabInfo> createTabs() {
        List<TabInfo> result = new ArrayList<>();
        String title = getString(R.string.debts__credit_card_list);
        result.add(new TabInfo(title, Navigator::createCreditCardSummaryFragment));
        result.add(new TabInfo(getString(R.string.debts__credit_list), Navigator::createCreditSummaryFragment));
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.debts__screen_title);
    }

}
