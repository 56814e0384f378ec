/*
 * Builds the accounts screen as a tabbed fragment. createTabs returns three tab descriptors in
 * display order, each pairing a localized title with a Navigator factory method reference.
 * onCreate runs the base setup before setting the screen title. newArguments returns an empty
 * bundle, so the screen takes no parameters.
 */
package ru.quabenix.financialarchitect.account.list;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.fragment.base.BaseTabbedFragment;

public class AccountListFragment extends BaseTabbedFragment {
    public static Bundle newArguments() {
        return new Bundle();
    }

    @Override
    protected List<TabInfo> createTabs() {
        List<TabInfo> result = new ArrayList<>();
        // The tabs keep the order in which they are added: operating accounts, then saving
        // accounts, then transfers.
        result.add(new TabInfo(getString(R.string.operatingAccounts), Navigator::createAccountListFragment));
        result.add(new TabInfo(getString(R.string.savingAccounts), Navigator::createAccountPickerFragment));
        result.add(new TabInfo(getString(R.string.transfers), Navigator::createOperationsSummaryFragment));
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.accounts);
    }
}
