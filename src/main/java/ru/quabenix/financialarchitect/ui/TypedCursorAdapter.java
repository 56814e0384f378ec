/*
 * Cursor adapter that reads every row into typed items when a cursor is swapped in. Counts, items,
 * ids and views then come from that list rather than from the cursor. Subclasses fill both the id
 * map and the list in readItem, one row per call, and fill views in bindItem; bindRow stays empty
 * because getView here never binds from the cursor. initFromCursor runs once, on the first row of
 * the first non-empty cursor.
 */
package ru.quabenix.financialarchitect.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public abstract class TypedCursorAdapter<T> extends ViewCursorAdapter {

	/**
	 * Filled by readItem alongside items and cleared with it on every non-null swap.
	 */
	private final Map<Long, T> itemsById = new HashMap<Long, T>();
	protected final List<T> items = new ArrayList<T>();

	protected TypedCursorAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int i) {
		return items.get(i);
	}

    @Override
    public long getItemId(int position) {
        T item = getItem(position);
        return getStableId(item);
    }
	
	public T getItemFromView(View view) {
		return (T)(view.getTag());
	}
	
	public abstract long getStableId(T item);
	
	public abstract void bindItem(View view, Context context, T item);
	public abstract void readItem(Map<Long, T> itemsById, List<T> items, Cursor cursor);

	@Override
	public void bindRow(View view, Context context, Cursor cursor) {
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (!mDataValid) {
			return null;
		}
		T item = getItem(position);
		// The item is passed so a subclass can choose a layout per item.
		convertView = createOrReuseView(mContext, convertView, item);
		bindItem(convertView, mContext, item);
		convertView.setTag(item);
		if (clickListener != null) {
			convertView.setOnClickListener(clickListener);
		}
		if(fragment != null) {
			fragment.registerForContextMenu(convertView);
		}
		return convertView;
	}

	protected View createOrReuseView(Context context, View convertView, T item) {
		return (convertView == null)? View.inflate(context, layoutResId, null) : convertView;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = super.swapCursor(newCursor);
        // A null cursor returns early, so the item lists are not reread.
        if (newCursor == null) {
            return oldCursor;
        }
        itemsById.clear();
        items.clear();
        // On an empty cursor, moveToFirst leaves it after the last row and the loop reads nothing.
        // A three-row cursor gives three readItem calls.
        newCursor.moveToFirst();
        while (newCursor.isAfterLast() == false) {
            if (!bound) {
                initFromCursor(newCursor);
                bound = true;
            }
            readItem(itemsById, items, newCursor);
            newCursor.moveToNext();
        }
        return oldCursor;
    }

}
