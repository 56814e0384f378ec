/*
 * A screen with two tabs, account recognition rules and category recognition rules, each built by
 * a Navigator factory method. onCreate sets the title after the base class is created.
 * createArguments returns an empty Bundle.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.rules;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.fragment.base.BaseTabbedFragment;

public class RecognitionRulesFragment extends BaseTabbedFragment {
    public static Bundle createArguments() {
        return new Bundle();
    }

    @Override
    protected List<TabInfo> createTabs() {
        List<TabInfo> items = new ArrayList<>();
        // Tabs appear in list order, so account rules come first.
        items.add(new TabInfo(getString(R.string.accountRecognitionRules), Navigator::createRuleListFragment));
        items.add(new TabInfo(getString(R.string.categoryRecognitionRules), Navigator::createCategoryRuleListFragment));
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.recognitionRules);
    }
}
