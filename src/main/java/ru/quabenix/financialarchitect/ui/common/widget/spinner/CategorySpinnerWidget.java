/*
 * A spinner that lists categories from a fragment's LoaderManager, keeps an id list aligned with
 * the displayed rows, and checks that a real category is chosen. The host calls bind first to
 * supply the fragment, a request-code base and an operation type, then loadCategories or
 * loadCategoriesFiltered. The loader callback rebuilds both lists, installs a fresh adapter and
 * restores the remembered selection. Each selection goes through an internal listener that
 * validates, updates selectedId and forwards to the listener set through
 * setOnItemSelectedListener. Picking the trailing add-new row opens a category form instead, and
 * the host must pass that form's result to onActivityResult so the new id gets selected.
 */
package ru.quabenix.financialarchitect.ui.common.widget.spinner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.TintTypedArray;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.StyleableAttrs;
import ru.quabenix.financialarchitect.util.AndroidUtils;
import ru.quabenix.financialarchitect.view.Validatable;
import ru.quabenix.financialarchitect.types.OperationType;
import ru.quabenix.financialarchitect.types.CategoryType;
import ru.quabenix.financialarchitect.provider.loaders.CategoryLoaders;

public class CategorySpinnerWidget extends AppCompatSpinner implements Validatable {
    private boolean allowNew;
    private boolean allowEmpty;
    private String emptyText;
    private String newText;
    private TextInputLayout textInputLayout;
    private int inputLayoutId;

    private AdapterView.OnItemSelectedListener externalListener = null;

    /**
     * Index-aligned with categoryIds: row i shows categoryItems.get(i) and stands for
     * categoryIds.get(i). Slot 0 is a placeholder with a null id, and when allowNew is set the
     * last slot is the add-new row with id 0.
     */
    private List<CategoryItem> categoryItems = new ArrayList<>();
    private List<Long> categoryIds = new ArrayList<>();
    /**
     * True from the start of a load until a non-add-new row is selected. While it is true,
     * selections skip validation and reselecting the current position does not re-notify.
     */
    private boolean initialLoad = true;
    /**
     * Id to restore after each reload or after backing out of the add-new row. It may name an id
     * that is not in the list, and then selectCategory leaves the spinner position unchanged.
     */
    private Long selectedId;

    /**
     * Reading the attributes also installs the internal selection listener, so it is in place
     * before any adapter is set.
     */
    public CategorySpinnerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    /**
     * Offset for this widget's codes: the add-new form uses requestCodeBase + 11, and the loader
     * key includes it.
     */
    private int requestCodeBase = 0;

    /**
     * Returns null for the placeholder row or for an out-of-range position, such as -1 when no
     * adapter has been set yet, and returns 0 for the add-new row.
     */
    public Long getCategoryId() {
        int selected = getSelectedItemPosition();
        if (selected >= 0 && selected < categoryIds.size()) {
            return categoryIds.get(selected);
        }
        return null;
    }

    public String getCategoryTitle() {
        int selected = getSelectedItemPosition();
        if (selected >= 0 && selected < categoryItems.size()) {
            return categoryItems.get(selected).title;
        }
        return "";
    }

    public String getEmptyText() {
        return emptyText;
    }

    public String getNewText() {
        return newText;
    }

    @Override
    public boolean isValid() {
        // Example: with allowEmpty false and the placeholder selected, the id is null, so the
        // result is false and the layout shows emptyText as its error.
        boolean isValid = allowEmpty || !isEmptySelection();
        if (textInputLayout != null) {
            textInputLayout.setErrorEnabled(!isValid);
            textInputLayout.setError(isValid ? "" : emptyText);
        }
        return isValid;
    }

    /**
     * Must come before any load: onCreateLoader passes source to the loaders, the load methods
     * dereference fragment, and the add-new path reads both.
     */
    public void bind(Fragment fragment, int requestCodeBase, OperationType source) {
        this.fragment = fragment;
        this.requestCodeBase = requestCodeBase;
        this.source = source;
    }

    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public void setAllowNew(boolean allowNew) {
        this.allowNew = allowNew;
    }

    public void setEmptyText(String text) {
        // A null text becomes "" and is never kept as null.
        emptyText = text == null ? "" : text;
    }

    /**
     * Registers directly with the base spinner, bypassing the override below, which only stores
     * the external listener.
     */
    protected void setInternalOnItemSelectedListener(OnItemSelectedListener internalListener) {
        super.setOnItemSelectedListener(internalListener);
    }

    public void setNewText(String text) {
        newText = text == null ? "" : text;
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // The internal listener forwards to this listener for every selection except the add-new
        // row.
        externalListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (inputLayoutId != 0) {
            // Looked up through the root view once attached, so the layout can sit anywhere in the
            // same view hierarchy. An id of 0 means no layout was configured.
            textInputLayout = getRootView().findViewById(inputLayoutId);
        }
    }

    // Selecting the already selected position still notifies the listener once loading is done.
    @Override
    public void setSelection(int position) {
        // Computed before super.setSelection, because afterwards the selected position equals
        // position in every case.
        boolean selAgain = (position == getSelectedItemPosition());
        super.setSelection(position);
        if (selAgain && !initialLoad)
            if (getOnItemSelectedListener() != null)
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Same rule as the single-argument overload.
        boolean selAgain = (position == getSelectedItemPosition());
        super.setSelection(position, animate);
        if (selAgain && !initialLoad)
            if (getOnItemSelectedListener() != null)
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }

    public boolean isEmptySelection() {
        Long id = getCategoryId();
        // Both the placeholder (null) and the add-new row (0) count as empty.
        return id == null || id == 0L;
    }

    private Fragment fragment;
    private OperationType source;
    /**
     * A category with this id is left out of the list on the next load.
     */
    private Long excludeId = null;

    public void setExcludeId(Long excludeId) {
        this.excludeId = excludeId;
    }

    public void loadCategories(Long selectedId) {
        initialLoad = true;
        this.selectedId = selectedId;
        // -1 tells onCreateLoader to run the unfiltered query.
        filterId = -1L;
        // The loader key combines a fixed prefix with requestCodeBase.
        final int LOADER_ID = AndroidUtils.nextLoaderId("category_spinner_list" + requestCodeBase);
        fragment.getLoaderManager().initLoader(LOADER_ID, null,
                loaderCallbacks);
    }

    private Long filterId = -1L;

    public void loadCategoriesFiltered(Long categoryId, Long selectedId) {
        initialLoad = true;
        this.selectedId = selectedId;
        // Any value other than null or -1 switches onCreateLoader to possible parents of this
        // category and makes every listed row selectable.
        filterId = categoryId;
        final int LOADER_ID = AndroidUtils.nextLoaderId("category_spinner_list" + requestCodeBase);
            fragment.getLoaderManager().initLoader(LOADER_ID, null,
                loaderCallbacks);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the add-new form's code, requestCodeBase + 11, is handled, and only when the result
        // is RESULT_OK. An id of 0 means the result carried no id.
        if (requestCode == requestCodeBase + 11) {
            if (resultCode == Activity.RESULT_OK) {
                Long addedItemId = data.getLongExtra("id", 0);
                if (addedItemId != 0) {
                    // If the new id is not listed yet, selectCategory still stores it in
                    // selectedId, so the next onLoadFinished selects it.
                    selectCategory(addedItemId);
                }
            }
        }
    }

    public boolean selectCategory(Long id) {
        selectedId = id;
        // ArrayList.indexOf matches with equals and handles null, so a null id finds the
        // placeholder at position 0.
        int position = categoryIds.indexOf(id);
        // selectedId has already been updated, so a missing id is still applied after the next
        // reload.
        if (position == -1)
            return false;
        setSelection(position);
        return true;
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Mirrors the filterOn test in onLoadFinished, so the query and the row enabling stay
            // consistent.
            if (filterId != null && filterId != -1L)
                return CategoryLoaders.loadPossibleParents(getContext(), filterId, source);
            else
                return CategoryLoaders.loadCategories(getContext(), source);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null cursor leaves the current lists and adapter untouched.
            if (cursor == null) return;
            // Rewinds before reading, so all rows are read even if an earlier delivery already
            // moved the cursor.
            cursor.moveToPosition(-1);
            boolean filterOn = filterId != null && filterId != -1L;
            final Context context = getContext();
            categoryIds.clear();
            categoryItems.clear();
            categoryIds.add(null);
            // The placeholder reads "none" when filtering, otherwise it is blank.
            categoryItems.add(new CategoryItem(filterOn ? context.getString(R.string.none) : "", 1, true));
            // Stays null with no selectable category, becomes 0 with more than one
            Long defaultSelectedId = null;
            for (CategoryLoaders.Category category : CategoryLoaders.readAll(cursor)) {
                if (excludeId == null || !excludeId.equals(category.id)) {
                    // Without a filter, only categories of type Final can be selected. The rest
                    // stay listed but disabled, as indented grouping rows.
                    boolean enabledCategory = filterOn || category.type == CategoryType.Final;
                    if (enabledCategory) {
                        // Example: enabled ids 5 then 9 take the value from null to 5 to 0, while
                        // a single enabled id 5 leaves it at 5.
                        if (defaultSelectedId == null)
                            defaultSelectedId = category.id;
                        else if (defaultSelectedId != 0)
                            defaultSelectedId = 0L;
                    }
                    categoryIds.add(category.id);
                    categoryItems.add(new CategoryItem(category.title, category.level, enabledCategory));
                }
            }
            // The add-new row goes last, with id 0 and depth 1.
            if (allowNew) {
                categoryIds.add(0L);
                categoryItems.add(new CategoryItem(newText, 1, true));
            }
            ArrayAdapter<CategoryItem> spinnerAdapter =
                    new ArrayAdapter<CategoryItem>(getContext(),
                            R.layout.widget_category_spinner_item, R.id.itemTitle, categoryItems) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView titleView = view.findViewById(R.id.itemTitle);
                            titleView.setEnabled(isEnabled(position));
                            CategoryItem item = getItem(position);
                            if (item != null) {
                                int paddingMain = titleView.getPaddingRight();
                                // Indents by depth: with a right padding of 16px, a depth-3 row
                                // gets 48px of left padding.
                                titleView.setPadding(item.depth * paddingMain, 0, paddingMain, 0);
                            }
                            return view;
                        }

                        @NonNull
                        @Override
                        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            // The collapsed view is also greyed out when a disabled row is shown.
                            view.findViewById((R.id.itemTitle)).setEnabled(isEnabled(position));
                            return view;
                        }

                        @Override
                        public boolean isEnabled(int position) {
                            CategoryItem item = getItem(position);
                            // The drop-down list uses this to block taps on grouping rows and on
                            // null items.
                            return item != null && item.enabled;
                        }
                    };
            setAdapter(spinnerAdapter);
            // A default is chosen only without a filter, with no requested id, and with exactly
            // one enabled category.
            if (!filterOn && selectedId == null && defaultSelectedId != null && defaultSelectedId != 0)
                selectedId = defaultSelectedId;

            // A null selectedId lands on the placeholder at position 0.
            selectCategory(selectedId);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Reads index 0, and where present index 1, of three styleable groups, then installs the
     * internal listener. It is called only from the constructor.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs,
                StyleableAttrs.ViewWithInputLayout, defStyle, 0);
        // Resource id 0 means no input layout, and onAttachedToWindow then skips the lookup.
        inputLayoutId = a.getResourceId(0, 0);
        a.recycle();

        a = TintTypedArray.obtainStyledAttributes(getContext(), attrs,
                StyleableAttrs.ViewCanBeEmpty, defStyle, 0);

        setAllowEmpty(a.getBoolean(0, false));
        setEmptyText(a.getString(1));
        a.recycle();

        a = TintTypedArray.obtainStyledAttributes(getContext(), attrs,
                StyleableAttrs.ViewCanAddNew, defStyle, 0);

        setAllowNew(a.getBoolean(0, false));
        setNewText(a.getString(1));
        a.recycle();
        CategorySpinnerWidget self = this;
        setInternalOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Long newId = null;
                // A position outside the lists leaves newId null, so it is handled like the
                // placeholder.
                if (position >= 0 && position < categoryIds.size())
                    newId = categoryIds.get(position);
                // Skipped during a load, so the blank placeholder does not show an error before
                // the user has chosen anything.
                if (!initialLoad)
                    isValid();
                // Id 0 is the "add new" item: restore the previous selection and open the form
                if (newId != null && newId == 0L) {
                    // selectedId still holds the previous choice here, so the spinner moves back
                    // off the add-new row.
                    self.selectCategory(selectedId);
                    // The request code matches the check in onActivityResult, and source must
                    // already be set by bind.
                    Navigator.openCategoryFormForResult(fragment, requestCodeBase + 11, newId, source.getCode());
                } else {
                    selectedId = newId;
                    // The first real selection ends the loading phase.
                    initialLoad = false;
                    if (externalListener != null)
                        externalListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Forwarded unchanged, because no state depends on an empty selection.
                if (externalListener != null)
                    externalListener.onNothingSelected(parent);
            }
        });
    }

    /**
     * Row model for the adapter. toString supplies the title that ArrayAdapter writes into
     * itemTitle, depth drives the drop-down indentation, and enabled drives isEnabled.
     */
    private static class CategoryItem {
        final String title;
        final int depth;
        final boolean enabled;

        CategoryItem(String title, int depth, boolean enabled) {
            this.title = title;
            this.depth = depth;
            this.enabled = enabled;
        }

        @NonNull
        @Override
        public String toString() {
            return title;
        }
    }
}
