/*
 * CursorAdapter base that inflates rows from a layout id and binds them from the cursor. bindView
 * calls initFromCursor once, on the first bound row, then lets subclasses fill the row in bindRow.
 * It tags the row with its cursor position, which getCursorForView uses to move the cursor back to
 * that row. setLayoutResId must be called before any row is inflated.
 */
package ru.quabenix.financialarchitect.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class ViewCursorAdapter extends CursorAdapter {

    /**
     * Shared with subclasses. It stays true across cursor swaps, so initFromCursor is not rerun
     * for a new cursor.
     */
    protected boolean bound = false;
    protected int layoutResId;
    protected View.OnClickListener clickListener = null;
    protected Fragment fragment = null;

    public ViewCursorAdapter(Context context) {
        // Starts with no cursor and flags 0, so the adapter registers no content observer and does
        // no automatic requery.
        super(context, null, 0);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, layoutResId, null);
    }

    protected abstract void initFromCursor(Cursor cursor);
    public abstract void bindRow(View view, Context context, Cursor cursor);

    public Cursor getCursorForView(View view) {
        Integer pos = (Integer)view.getTag();
        if(pos == null) {
            return null;
        }
        // CursorAdapter.getItem moves the cursor to pos and returns it, so the cursor's position
        // changes as a side effect.
        Cursor cursor = (Cursor)getItem(pos);
        return cursor;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if(!bound) {
            initFromCursor(cursor);
            bound = true;
        }
        bindRow(view, context, cursor);
        view.setTag(cursor.getPosition());
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }
        if(fragment != null) {
            fragment.registerForContextMenu(view);
        }
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
