/*
 * Runs the home screen list. On activity creation it sets the title and toolbar, runs the rate
 * reminder from the injected factory, attaches a HomeAdapter and restarts a loader that builds
 * summary cards for the period argument. The options menu opens the income and expense forms. The
 * same constants serve as menu item ids and request codes, so a successful result from either form
 * moves to the matching list screen.
 */
package ru.quabenix.financialarchitect.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.ListFragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.di.Injectable;
import ru.quabenix.financialarchitect.dialogs.RateReminder;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.ui.UiHelper;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.util.AndroidUtils;

public class HomeFragment extends ListFragment implements Injectable {

    /**
     * Each constant is both a menu item id and a request code, and onOptionsItemSelected and
     * onActivityResult both match on it, so the two values must stay distinct.
     */
    private static final int NEW_EXPENSE_ACTIVITY_REQ_CODE = 1;
    private static final int NEW_INCOME_ACTIVITY_REQ_CODE = 2;

    /**
     * The field is package-private so that HomeFragmentHelper can assign it, and it must be set
     * before onActivityCreated calls it.
     */
    RateReminder.RateReminderFactory presenter;

    public static Bundle createArguments() {
        Bundle args = new Bundle();
        // The default period is a month range, stored under the "period" key that PeriodLoader
        // reads back.
        args.putParcelable("period", new DateRange(DateRange.RangeUnit.MONTH));
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the income and expense items
        // do not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Context context = getContext();
        UiHelper.addMenuItem(context, menu, NEW_INCOME_ACTIVITY_REQ_CODE, 0, R.string.income,
                R.drawable.ic_monetization_on_black_24px, true);
        UiHelper.addMenuItem(context, menu, NEW_EXPENSE_ACTIVITY_REQ_CODE, 0, R.string.expense,
                R.drawable.ic_shopping_cart_black_24px, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other id returns false, which leaves the item to other handlers.
        switch (item.getItemId()) {
            case NEW_EXPENSE_ACTIVITY_REQ_CODE:
                Navigator.openExpenseFormForResult(this, NEW_EXPENSE_ACTIVITY_REQ_CODE, null);
                return true;
            case NEW_INCOME_ACTIVITY_REQ_CODE:
                Navigator.openIncomeFormForResult(this, NEW_INCOME_ACTIVITY_REQ_CODE, null);
                return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AndroidUtils.sendScreenName(this, "Home Screen");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UiHelper.setFragmentTitleRes(this, R.string.home);
        getListView().setDivider(null);
        UiHelper.updateToolbarState(this);

        // The rate reminder runs inside a try. Any failure, including a factory that was never
        // set, is only logged, and the adapter and loader below are still set up.
        try {
            presenter.create(this).run();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        HomeAdapter adapter = new HomeAdapter(getContext());
        adapter.setLayoutResId(R.layout.home_list_item_text);
        setListAdapter(adapter);

        // The loader id is taken from a "home" key and not fixed here. The loader is restarted, not
        // reused, because its items navigate from the fragment it was made with.
        int loaderId = AndroidUtils.nextLoaderId("home");
        getLoaderManager().restartLoader(loaderId, getArguments(),
                new HomeLoaderCallbacks(this, adapter));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two checks are separate ifs, but the request codes differ, so at most one navigation
        // happens. Cancelled forms leave the user on the home screen.
        if (requestCode == NEW_EXPENSE_ACTIVITY_REQ_CODE && resultCode == Activity.RESULT_OK) {
            UiHelper.navigateFragmentToScreen(this, R.id.expenseList);
        }
        if (requestCode == NEW_INCOME_ACTIVITY_REQ_CODE && resultCode == Activity.RESULT_OK) {
            UiHelper.navigateFragmentToScreen(this, R.id.incomeList);
        }
    }
}
