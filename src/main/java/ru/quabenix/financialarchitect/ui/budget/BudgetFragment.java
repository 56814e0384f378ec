/*
 * Shows the budget list as a ListFragment. onCreate builds a BudgetController, which owns the
 * adapter and the loader, and the controller calls bindRow to draw each row. A long press runs
 * onCreateContextMenu, which records the pressed row in the controller and adds an edit entry.
 * Choosing that entry opens the row through confirmSelected, and prepareMenu clears the recorded
 * row.
 */
package ru.quabenix.financialarchitect.ui.budget;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.util.AndroidUtils;

public class BudgetFragment extends ListFragment implements AndroidUtils.MenuCallback {

    private static final int MENU_EDIT = 1;

    private BudgetController controller;

    public static Bundle newInstance() {
        return new Bundle();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_EDIT:
                controller.confirmSelected();
                break;
        }
        // The menu event is still passed to the base class after handling the edit entry.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controller = new BudgetController(this, R.layout.list_item_multiple_multilevel);
    }

    @Override
    public void prepareMenu(Menu menu) {
        controller.clearSelection();
    }

    public void bindRow(View parent, String title, int level, List<String> amounts) {

        TextView titleView1 = parent.findViewById(R.id.itemTitle);
        // The right padding is the unit for the left indent. For example, with a base of 16, level
        // 1 gives 16 and level 3 gives (int)(16 * 1.5) * 2 + 16 = 64.
        int basePadding = titleView1.getPaddingRight();
        // indent each nested level by one and a half of the base padding
        int padding = (int) (basePadding * 1.5) * (level - 1) + basePadding;
        titleView1.setPadding (padding, 0, basePadding, 0);
        titleView1.setText(title);

        LinearLayout amountsView = parent.findViewById(R.id.itemValue);
        // Row views are reused, so the previous item's amount views are removed before one text
        // view is inflated per amount.
        amountsView.removeAllViews();
        for(String amount : amounts) {
            TextView amountView = (TextView) View.inflate(getContext(), R.layout.item_text, null);
            amountView.setText(amount);
            amountsView.addView(amountView);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The row is recorded and the edit entry added only while no selection exists; prepareMenu
        // and a plain click reset it.
        if(!controller.hasSelection()) {
            controller.selectRow(view);
            menu.add(0, MENU_EDIT, 0, R.string.edit);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null divider removes the separator lines between rows.
        getListView().setDivider(null);
    }
}
