package ru.quabenix.financialarchitect.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ru.quabenix.financialarchitect.ui.ItemListAdapter;

/**
 * Adapter for the home screen summary items.
 */
public class HomeAdapter extends ItemListAdapter<SummaryItem> {

    public HomeAdapter(Context context) {
        super(context);
    }

    /**
     * Every item reports id 0, so ids cannot tell items apart.
     */
    @Override
    public long getStableId(SummaryItem item) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is built on every call and convertView is not reused; all binding happens
        // in the item's renderer, which is why bindItem is empty.
        SummaryItem item = getItem(position);
        View view = item.createView(context);
        view.setOnClickListener(v -> item.performClick());
        return view;
    }

    @Override
    public void bindItem(View view, Context context, SummaryItem item) {
    }
}
