/*
 * Lists the categories of one operation type in a recycler view. The CategoryList controller is
 * created in onActivityCreated and handles loading, selection, reordering and adding. A long press
 * records the item and offers edit and delete through a context menu. The options menu's reorder
 * entry toggles the controller's selection mode. Pausing calls the controller's removeSelected.
 */
package ru.quabenix.financialarchitect.ui.category;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.view.RecyclerFragment;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.ui.DraggableListAdapter;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class CategoryListFragment extends RecyclerFragment implements AndroidUtils.MenuCallback {

    private static final int MENU_ORDER = 1;
    private static final int MENU_EDIT = 2;
    private static final int MENU_DELETE = 3;

    /**
     * The holder also fills the inherited handle field, so the draggable adapter knows which view
     * starts a drag.
     */
    static class CategoryViewHolder extends DraggableListAdapter.ItemHolder {

        TextView titleView;

        CategoryViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.itemTitle);
            handle = view.findViewById(R.id.handle);
        }
    }

    private CategoryList controller;

    public static Bundle newExpenseArgs() {
        Bundle args = new Bundle();
        // The operation type is passed as its numeric code under "operation_type".
        args.putInt("operation_type", OperationType.Expense.getCode());
        return args;
    }

    public static Bundle newIncomeArgs() {
        Bundle args = new Bundle();
        args.putInt("operation_type", OperationType.Income.getCode());
        return args;
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        switch (aItem.getItemId()) {
            case MENU_EDIT:
                controller.openSelected();
                break;
            case MENU_DELETE:
                controller.deleteSelected();
                break;
        }
        // The event still reaches the base class after edit or delete is dispatched.
        return super.onContextItemSelected(aItem);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The reorder entry's last argument comes from the controller's current selection mode.
        UiHelper.addMenuItem(getContext(), menu, MENU_ORDER, 0, R.string.reorder,
                R.drawable.ic_swap_vert_black_24px, controller.isSelectionMode());
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        switch (aItem.getItemId()) {
            case MENU_ORDER:
                controller.toggleSelectionMode();
                return true;
        }
        // Returning false for other items lets Android offer them to other handlers.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        controller.removeSelected();
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        // The reported screen name starts with the controller's operation name.
        AndroidUtils.sendScreenName(this, controller.getOperationName() + " Categories List Screen");
    }

    @Override
    public void prepareMenu(Menu menu) {
        controller.clearSelection();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // As in the budget list, only the first long press after a cleared selection records the
        // item and adds the entries.
        if (!controller.hasSelection()) {
            controller.selectItem(view);
            menu.add(0, MENU_EDIT, 0, R.string.edit);
            menu.add(0, MENU_DELETE, 0, R.string.delete);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every other callback here dereferences controller, so they rely on this assignment
        // having run first.
        controller = new CategoryList(this, R.layout.category_list_item);
        UiHelper.setFragmentTitleRes(this, controller.getTitleRes());
        // The floating action button adds a category through the controller.
        UiHelper.showFabAction(this, R.drawable.ic_add_white_24px, controller::addCategory);
    }
}
