/*
 * Shows a two-tab entry screen, sign in first and sign up second, with a flag in the fragment
 * arguments that swaps their order. The base tabbed fragment asks createTabs for the tabs, and the
 * tabs read the flag that initFromBundle sets.
 */
package ru.quabenix.financialarchitect.newcore.modules.auth.ui;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.fragment.base.BaseTabbedFragment;

public class ChooserFragment extends BaseTabbedFragment {

  public static ChooserFragment newInstance() {
    return new ChooserFragment();
  }

  @Override
  protected List<TabInfo> createTabs() {
    List<TabInfo> list = new ArrayList<>();
    list.add(new TabInfo(getString(R.string.sign_in), Navigator::createLoginFragment));
    list.add(new TabInfo(getString(R.string.sign_up), Navigator::createAuthFragment));
    // With reverseOrder true the list becomes sign up, sign in; if createTabs runs before
    // initFromBundle the flag is still false and the default order is used.
    if (reverseOrder) {
      Collections.reverse(list);
    }
    return list;
  }

  private boolean reverseOrder;

  @Override
  public void initFromBundle(Bundle arguments) {
    super.initFromBundle(arguments);
    setTitleRes(R.string.enter_account);
    Bundle b = getArguments();
    // The flag comes from getArguments rather than the arguments parameter; a missing bundle or a
    // missing "changeOrder" key both give false.
    reverseOrder = b != null && b.getBoolean("changeOrder");
    super.initFromBundle(arguments);
  }
}
