/*
 * Shows the categories of one operation type in a reorderable RecyclerView and handles opening,
 * adding, deleting and reordering them. The constructor reads the operation type from the fragment
 * arguments, wires an anonymous drag adapter into the fragment's list and starts a loader whose
 * cursor fills the adapter in onLoadFinished. While an item is highlighted for dragging, the
 * adapter moves the subtrees under that item's siblings into a per-sibling map and dims rows
 * outside the sibling run. Resetting the item view expands them back. A row picked by selectItem
 * is kept in selectedPosition for openSelected and deleteSelected. Leaving edit mode writes a
 * changed order through CategoryLoaders.updatePositions.
 */
package ru.quabenix.financialarchitect.ui.category;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.common.AppLogger;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.category.CategoryRepository;
import ru.quabenix.financialarchitect.provider.loaders.CategoryLoaders;
import ru.quabenix.financialarchitect.provider.loaders.CategoryLoaders.Category;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.ui.DraggableListAdapter;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.util.ErrorReporter;
import ru.quabenix.financialarchitect.view.DeleteHandler;

class CategoryList implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Adapter position stored by selectItem; null means nothing is selected, and both
     * clearSelection and onClick set it back to null.
     */
    @Nullable
    private Integer selectedPosition = null;
    private final DraggableListAdapter<Category, CategoryListFragment.CategoryViewHolder> adapter;
    private final Context context;
    private final OperationType operationType;
    private final CategoryListFragment fragment;

    /**
     * Logs the failure and also shows it to the user; used for direct failures and for errors the
     * delete action reports.
     */
    private void showError(Throwable e) {
        AppLogger.logException(e);
        ErrorReporter.showError(context, e);
    }

    CategoryList(final CategoryListFragment fragment, @LayoutRes final int layoutRes) {
        Bundle args = fragment.getArguments();
        this.fragment=fragment;
        this.context = fragment.getContext();
        // Missing fragment arguments fall back to code 0, which OperationType.fromCode then maps.
        int operationType = args == null ? 0 : args.getInt("operation_type");
        this.operationType = OperationType.fromCode(operationType);
        adapter = new DraggableListAdapter<Category, CategoryListFragment.CategoryViewHolder>() {
            // children collapsed while an item is dragged, keyed by parent id
            private  Map<Long, List<Category>> groups = new LinkedHashMap<>();
            // Inclusive bounds of the sibling run of the highlighted item; -1 in either bound
            // means no run, so onBindViewHolder draws every row in primary text.
            private int selectedStart = -1;
            private int selectedEnd = -1;

            // re-inserts the collapsed children of the given parent at the given position
            private void insertGroup(Long parentId, int i) {
                if (groups.containsKey(parentId)) {
                    List<Category> children = groups.get(parentId);
                    // Each child is inserted at the same index, which reverses the stored order;
                    // highlightItemView stores children with add(0, ...), so children A then B,
                    // kept as [B, A], come back as A, B.
                    for (Category c : children) {
                        items.add(i, c);
                    }
                    notifyItemRangeInserted(i, children.size());
                }

            }

            @Override
            public void onBindViewHolder(CategoryListFragment.CategoryViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                if (context != null) {
                    // Rows inside the sibling run, or every row when no run is set, get primary
                    // text; the rest get secondary, so during a drag the dragged item's siblings
                    // stand out.
                    int colorRes = (selectedStart == -1 || selectedEnd == -1 || (position >= selectedStart && position <= selectedEnd)) ?
                            R.attr.primaryText : R.attr.secondaryText;
                    int color = LocaleContextWrapper.resolveColor(context, colorRes);
                    holder.titleView.setTextColor(color);
                }
                Category category = itemAt(position);
                int paddingRight = holder.itemView.getPaddingRight();
                // Left padding grows by two steps per level below the top: with a right padding of
                // 8, level 1 gets 8, level 2 gets 24 and level 3 gets 40.
                holder.itemView.setPadding(paddingRight * (2 * (category.level - 1) + 1), 0, paddingRight, 0);

                holder.titleView.setText(category.title);

            }

            @Override
            public CategoryListFragment.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
                return new CategoryListFragment.CategoryViewHolder(itemView);
            }

            @Override
            public void resetItemView(CategoryListFragment.CategoryViewHolder holder) {
                // Undoes highlightItemView: clears the grey background, puts each stored subtree
                // back right after its parent row, rebinds rows outside the sibling run so they
                // return to primary text, and clears the run.
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                List<Category> categories = items;
                // items grows during this loop as groups are inserted, so its size is read on
                // every pass and i also walks over the inserted children.
                for (int i = 0; i < categories.size(); ++i) {
                    insertGroup(categories.get(i).id, i + 1);
                }
                // A group stored under a null key, if any, is appended at the end of the list.
                insertGroup(null, categories.size());
                // Only rows outside the run changed colour, so only those are rebound.
                if (selectedStart > 0) {
                    notifyItemRangeChanged(0, selectedStart);
                }
                if (selectedEnd + 1 < categories.size()) {
                    notifyItemRangeChanged(selectedEnd + 1, categories.size() - selectedEnd - 1);
                }
                // With both bounds back at -1, the rebound rows draw in primary text.
                selectedStart = -1;
                selectedEnd = -1;
            }

            @Override
            public void highlightItemView(CategoryListFragment.CategoryViewHolder holder) {
                // Every sibling that shares the dragged row's parentId becomes a group key, and
                // deeper rows that follow a sibling are moved out of items into that sibling's
                // group until a row at the same or a shallower level ends the run.
                holder.itemView.setBackgroundColor(Color.LTGRAY);

                List<Category> categories = items;

                groups.clear();
                Map<Long,Integer> notifyMap= new HashMap<>();
                Category category=itemAt(holder.getAdapterPosition());
                boolean sameLevel = false;
                selectedEnd = -1;
                Long currentParent = null;
                // processing source category level
                for (int i = 0; i < categories.size(); ++i) {
                    Category item=itemAt(i);
                    // True when item and the dragged category do not share a parentId, where both
                    // null also counts as shared.
                    if ((category.parentId != null || item.parentId != null) &&
                            (category.parentId == null || !category.parentId.equals(item.parentId))
                            ) {
                        // A non-sibling at the dragged level or above, or one met before the first
                        // sibling, ends the run if siblings were already seen and is skipped
                        // otherwise; for level-2 siblings under one parent, the next level-1 row
                        // sets selectedEnd to the row before it.
                        if (item.level <= category.level || currentParent == null) {
                            if (sameLevel) {
                                selectedEnd=i-1;
                                break;
                            }
                            continue;
                        }
                        // A deeper row after a sibling belongs to currentParent's subtree; it is
                        // prepended so insertGroup restores the order, and i is decremented
                        // because the removal shifts the next row into index i.
                        groups.get(currentParent).add(0, itemAt(i));
                        items.remove(i--);
                        continue;
                    }
                    if (!sameLevel) {
                        selectedStart = i;
                        sameLevel = true;
                    }
                    currentParent=item.id;
                    // Records the position just after this sibling in the already compacted list,
                    // where its hidden children are later reported as removed.
                    notifyMap.put(currentParent,i+1);
                    groups.put(currentParent, new ArrayList<>());
                }
                // No ending row was met, so the run reaches the last remaining item.
                if (selectedEnd==-1){
                    selectedEnd=items.size()-1;
                }
                // Removals are reported in list order with compacted positions, which fits
                // RecyclerView's rule that each notification applies to the state left by the
                // previous one: siblings at 0 and 4 with three children each are reported as
                // removals at 1 and then at 2.
                for (Category c : categories) {
                    if (groups.containsKey(c.id)) {

                        notifyItemRangeRemoved(notifyMap.get(c.id), groups.get(c.id).size());
                    }
                }
                // Rows outside the run are rebound so they switch to secondary text.
                if (selectedStart > 0) {
                    notifyItemRangeChanged(0, selectedStart);
                }
                if (selectedEnd + 1 < categories.size()) {
                    notifyItemRangeChanged(selectedEnd + 1, categories.size() - selectedEnd - 1);
                }
            }

            // Items with different parents get different view types; top-level items use 0 and the
            // others use their parent id narrowed to int.
            public int getItemViewType(int position) {
                Category item = itemAt(position);
                Long parentId = item.parentId;
                return parentId == null ? 0 : parentId.intValue();
            }
        };
        // The adapter receives the RecyclerView, this object as its click listener and the
        // fragment.
        RecyclerView list = fragment.getRecyclerView();
        list.setHasFixedSize(true);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter.attachRecyclerView(list);
        adapter.setClickListener(this);
        adapter.setFragment(fragment);

        // The operation type travels through the loader arguments and is read back in
        // onCreateLoader.
        Bundle loaderArgs = new Bundle();
        if (this.operationType != null) {
            this.operationType.writeToBundle(loaderArgs);
        }
        // Each instance asks AndroidUtils.nextLoaderId for a fresh loader id.
        int backStackId = AndroidUtils.nextLoaderId("category_list");
        fragment.getLoaderManager().initLoader(backStackId, loaderArgs, this);

    }


    /**
     * A null position is the add path used by addCategory; when no item comes back, id 0 is sent
     * to the category form.
     */
    private void openCategory(Integer position) {
        Category item = adapter.itemAt(position);
        long itemId = item == null ? 0 : item.id;
        Navigator.openCategoryForm(fragment,itemId,operationType.getCode());
    }

    public void addCategory() {
        openCategory(null);
    }

    public void deleteSelected() {

        // If the selected position yields no item, nothing happens.
        final Category category = adapter.itemAt(selectedPosition);
        if (category == null) return;
        // The full category is fetched by id from the repository before the delete action asks for
        // confirmation; failures while fetching or building the action go to showError, as do
        // errors the action reports later.
        try {
            DeleteCategoryAction deleteHandler = new DeleteCategoryAction(this.fragment);
            deleteHandler.setItem(new CategoryRepository(this.context).getById(category.id));
            deleteHandler.setErrorListener(this::showError);
            deleteHandler.confirm();
        } catch (Exception ex) {
            showError(ex);

        }
    }

    public void openSelected() {
        if (!hasSelection()) return;
        openCategory(selectedPosition);
    }

    int getTitleRes() {
        // Any type other than Expense uses the income title.
        return operationType == OperationType.Expense ? R.string.expenseCategories : R.string.incomeCategories;
    }

    String getOperationName() {
        // Any type other than Expense is named "Income".
        return operationType == OperationType.Expense ? "Expense" : "Income";
    }

    public boolean hasSelection() {
        return selectedPosition != null;
    }
    boolean isSelectionMode(){return adapter.isEditMode();}

    @Override
    public Loader<Cursor> onCreateLoader(int backStackId, Bundle args) {
        // Reads back the type that the constructor wrote into the loader arguments.
        OperationType type = OperationType.fromBundle(args);
        return CategoryLoaders.loadCategories(context, type);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the current items in place.
        if (data == null) return;
        // Rewinds to before the first row so readAll starts at row 0 even if the cursor was moved
        // by an earlier read.
        data.moveToPosition(-1);

        adapter.replaceItems(CategoryLoaders.readAll(data));
    }

    @Override
    public void onClick(View clickedView) {
        // A click opens the clicked row in the form, and the selection is cleared whether or not
        // the view maps to a position.
        Integer position = adapter.positionOf(clickedView);
        if (position != null) openCategory(position);
        clearSelection();
    }

    public void clearSelection() {
        selectedPosition = null;
    }

    void removeSelected() {
        // Writes the adapter's order only when a drag changed it, then clears the flag so the next
        // toggle skips the write.
        if (adapter.isChanged()) {
            CategoryLoaders.updatePositions(context, adapter.getItems());
            adapter.setChanged(false);
        }
    }

    public void selectItem(View clickedView) {
        // positionOf may return null, which leaves hasSelection false.
        selectedPosition = adapter.positionOf(clickedView);
    }
    void toggleSelectionMode(){
        // Leaving edit mode saves the new order, and entering it saves nothing; the options menu
        // is then invalidated so it is rebuilt for the new mode.
        boolean isEditMode=adapter.isEditMode();
        adapter.setEditMode(!isEditMode);
        if (isEditMode){
            removeSelected();
        }
        Activity activity=fragment.getActivity();
        if (activity!=null){
            activity.invalidateOptionsMenu();
        }
    }
}
