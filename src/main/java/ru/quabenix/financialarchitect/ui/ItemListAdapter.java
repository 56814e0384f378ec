/*
 * List adapter that keeps its own copy of the items, inflates rows from a layout id and leaves
 * binding to subclasses. getView tags each row with its item, so getItemFromView can later map a
 * clicked or long-pressed row back to that item. It also attaches the shared click listener and
 * registers the row for the fragment's context menu. setLayoutResId must be called before the
 * first row is built.
 */
package ru.quabenix.financialarchitect.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected final List<T> items = new ArrayList<T>();
	private int layoutResId;
	private View.OnClickListener clickListener = null;
	private Fragment fragment = null;
	
	protected ItemListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Copies the elements, so later changes to the caller's list are not seen until setItems is
	 * called again.
	 */
	public void setItems(List<T> items) {
	    this.items.clear();
	    this.items.addAll(items);
	    notifyDataSetChanged();
	}

	public void setFragment(Fragment fragment) {
	    this.fragment = fragment;
	}

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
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
		return getStableId(getItem(position));
	}

	public T getItemFromView(View view) {
		try {
			return (T)(view.getTag());
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Returns 0 for every item unless a subclass overrides it, which makes getItemId 0 for every
	 * row.
	 */
	public long getStableId(T item) {
		return 0;
	}
	
	public abstract void bindItem(View view, Context context, T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		convertView = createOrReuseView(context, convertView);
	    bindItem(convertView, context, item);
	    convertView.setTag(item);
		if (clickListener != null) {
			convertView.setOnClickListener(clickListener);
		}
		if(fragment != null) {
			fragment.registerForContextMenu(convertView);
		}
	    return convertView;
	}

	private View createOrReuseView(Context context, View convertView) {
		// A recycled row is reused as is and only rebound by bindItem. A new row is inflated
		// without a parent.
		return (convertView == null)? View.inflate(context, layoutResId, null) : convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
