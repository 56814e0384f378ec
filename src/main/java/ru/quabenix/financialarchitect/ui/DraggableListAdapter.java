/*
 * Base RecyclerView adapter that keeps its own item list and switches every bound row between a
 * normal mode and an edit mode. In normal mode rows get the click listener and a context menu, and
 * their extra views show. In edit mode the drag handle shows instead. attachRecyclerView installs
 * an ItemTouchHelper whose callback sends drags to swapItems and swipes to dismissItem, and it
 * highlights the row while a gesture runs. The changed flag records that swapItems reordered the
 * list. It stays set until setChanged clears it.
 */
package ru.quabenix.financialarchitect.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses supply holder creation; VH must extend ItemHolder so that the handle and extra views
 * can be found during binding.
 */
public abstract class DraggableListAdapter<T, VH extends DraggableListAdapter.ItemHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The adapter owns this list; getItems returns the same reference, so callers that edit it
     * must notify the adapter themselves.
     */
    protected final List<T> items = new ArrayList<>();
    private View.OnClickListener clickListener = null;
    private Fragment fragment = null;
    /**
     * Set to true by every swapItems call and only cleared through setChanged.
     */
    private boolean changed = false;
    private boolean editMode = false;
    /**
     * Read by isLongPressDragEnabled; setEditMode keeps it equal to the edit mode.
     */
    private boolean dragEnabled = false;
    private boolean swipeEnabled = false;
    /**
     * Both flag sets go to makeMovementFlags unchanged, so every holder may be dragged up or down
     * and swiped either way.
     */
    private int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
    private int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

    private RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;


    public List<T> getItems() {
        return items;
    }

    /**
     * Yields null when the view has no tag or its tagged position is outside the list.
     */
    public T itemForView(View view) {
        return itemAt(positionOf(view));
    }

    /**
     * Example with three items: pos 2 returns the third item, while pos 3, -1 or null return null.
     */
    public T itemAt(Integer pos) {
        return pos != null && pos >= 0 && pos < items.size() ? items.get(pos) : null;
    }

    /**
     * Depends on the Integer tag that onBindViewHolder stores; any other tag object would fail the
     * cast.
     */
    public Integer positionOf(View view) {
        return (Integer) view.getTag();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // the position is kept in the tag for positionOf()
        View holderView = holder.itemView;
        holderView.setTag(holder.getAdapterPosition());
        // The listener is removed in edit mode, so taps do not open items while rows are
        // reordered; with no listener set, the row is left as it is.
        if (clickListener != null) {
            holderView.setOnClickListener(!editMode ? clickListener : null);
        }
        if (fragment != null) {
            // Long-press context menus are available only outside edit mode and are unregistered
            // when edit mode is on.
            if (!editMode) {
                fragment.registerForContextMenu(holderView);
            } else {
                fragment.unregisterForContextMenu(holderView);
            }
        }

        View handle = holder.getHandle();
        if (handle != null) {
            handle.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // The drag starts on ACTION_DOWN without a long press; touchHelper exists only after
            // attachRecyclerView, so that call must come before a handle is touched.
            handle.setOnTouchListener((v, e) -> {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(holder);
                    return true;
                }
                return false;
            });
        }

        // Extra views are the inverse of the handle: visible normally and hidden in edit mode.
        for (View viewExtra : holder.getExtraViews()) {
            viewExtra.setVisibility(editMode ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Color 0 is transparent, which undoes highlightItemView when clearView ends a gesture.
     */
    public void resetItemView(VH holder) {
        holder.itemView.setBackgroundColor(0);
    }

    /**
     * Each onMove step swaps neighbours. Example: dragging row 2 up over row 1 calls swap(2, 1)
     * and notifyItemMoved(2, 1). Returning true tells ItemTouchHelper that the move was accepted.
     */
    public boolean swapItems(ItemHolder src, ItemHolder dst) {
        int i = src.getAdapterPosition();
        int j = dst.getAdapterPosition();
        Collections.swap(items, i, j);
        notifyItemMoved(i, j);
        changed = true;
        return true;
    }

    // highlight the selected item
    public void highlightItemView(VH holder) {
        holder.itemView.setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Removes the holder's item whatever the swipe direction is.
     */
    public void dismissItem(ItemHolder sholder, int direction) {
        int i = sholder.getAdapterPosition();
        notifyItemRemoved(i);
        items.remove(i);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Copies the references, so later changes to values do not change the adapter's list.
     */
    public void replaceItems(List<T> values) {
        items.clear();
        items.addAll(values);
        notifyDataSetChanged();
    }

    /**
     * Only a real change acts: entering edit mode also enables long-press drag, and the full
     * rebind applies the new visibility, listeners and menus.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            setDragEnabled(editMode);
            notifyDataSetChanged();
        }
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Creates a new ItemTouchHelper per call and attaches it to the given view.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // A drag or swipe that begins highlights the row; the idle state, which is
                // reported when selection ends, does not.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    highlightItemView((VH) viewHolder);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                dismissItem((ItemHolder) viewHolder, direction);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                resetItemView((VH) viewHolder);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return swipeEnabled;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return dragEnabled;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // A move is refused unless both holders give the same getItemViewType() value;
                // otherwise the items are swapped.
                return viewHolder.getItemViewType() == target.getItemViewType()
                        && swapItems((ItemHolder)viewHolder, (ItemHolder)target);
            }
        };
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // The item holder class
    public static class ItemHolder extends RecyclerView.ViewHolder {

        /**
         * Views shown only outside edit mode; subclasses add them to this list.
         */
        public final List<View> extraViews = new ArrayList<>();
        /**
         * A null handle means the row has no drag handle, and binding skips it.
         */
        public View handle = null;

        public ItemHolder(View itemView) {
            super(itemView);
        }

        public View getHandle() {
            return handle;
        }

        public List<View> getExtraViews() {
            return extraViews;
        }
    }
}
