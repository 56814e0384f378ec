/*
 * A spinner of currencies read from a loader cursor, with titles and ids kept in aligned lists, a
 * check that rejects an empty choice, and an optional text view that shows the selected title.
 * loadCurrencies supplies the fragment and the id to select. The loader callback then rebuilds the
 * lists, installs an adapter and restores that id, or picks the only currency when none was
 * requested. An internal listener validates, updates the unit view and selectedId, and forwards to
 * the externally set listener. Choosing the trailing add-new row opens a currency form under
 * request code 8, whose result the host passes to onActivityResult.
 */
package ru.quabenix.financialarchitect.ui.common.widget.spinner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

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
import ru.quabenix.financialarchitect.provider.loaders.AccountLoaders;
import ru.quabenix.financialarchitect.ui.UiHelper;

public class CurrencySpinnerWidget extends AppCompatSpinner implements Validatable {
    private boolean allowNew;
    private boolean allowEmpty;
    private String emptyText;
    private String newText;
    private int inputLayoutId;
    /**
     * Resource id of the optional text view that shows the selected currency title; 0 means there
     * is none.
     */
    private int unitViewId;
    private TextInputLayout inputLayout;
    private TextView unitView;

    /**
     * Index-aligned with currencyIds. Slot 0 is a blank title with a null id, and when allowNew is
     * set the last slot is newText with id 0.
     */
    private List<String> currencyTitles = new ArrayList<>();
    private List<Long> currencyIds = new ArrayList<>();

    public String getCurrencyTitle() {
        int selectedIndex = getSelectedItemPosition();
        // Returns "" when no position is selected.
        if (selectedIndex >= 0 && selectedIndex < currencyTitles.size()) {
            return currencyTitles.get(selectedIndex);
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
        // Example: with allowEmpty false and the blank row selected, the id is null, so the result
        // is false and emptyText appears as the error.
        boolean isValid = allowEmpty || !isEmptySelection();
        if (inputLayout != null) {
            inputLayout.setErrorEnabled(!isValid);
            inputLayout.setError(isValid ? "" : emptyText);
        }
        return isValid;
    }

    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public void setAllowNew(boolean allowNew) {
        this.allowNew = allowNew;
    }

    public void setEmptyText(String text) {
        emptyText = text == null ? "" : text;
    }

    protected void setInternalOnItemSelectedListener(OnItemSelectedListener internalListener) {
        // Goes straight to the base spinner, because the override below only stores the external
        // listener.
        super.setOnItemSelectedListener(internalListener);
    }

    public void setNewText(String text) {
        newText = text == null ? "" : text;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // The internal listener forwards every selection except the add-new row to this listener.
        externalListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (inputLayoutId != 0) {
            // Both views are resolved through the root view once attached, so they can sit
            // anywhere in the same hierarchy.
            inputLayout = getRootView().findViewById(inputLayoutId);
        }
        if (unitViewId != 0) {
            unitView = getRootView().findViewById(unitViewId);
        }
    }

    // Selecting the already selected position still notifies the listener once loading is done.
    @Override
    public void setSelection(int position) {
        // Compared before super.setSelection, since afterwards the two positions are always equal.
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

    public Long getCurrencyId() {
        int selectedPosition = getSelectedItemPosition();
        // Returns null for the blank row or when nothing is selected yet, and 0 for the add-new
        // row.
        if (selectedPosition >= 0 && selectedPosition < currencyIds.size()) {
            return currencyIds.get(selectedPosition);
        }
        return null;
    }

    public boolean isEmptySelection() {
        Long id = getCurrencyId();
        return id == null || id == 0L;
    }

    public void loadCurrencies(Fragment fragment, Long selectedId) {
        // Resets the loading phase, so validation stays quiet until the restored selection is
        // applied.
        initialLoad = true;
        // Kept for the add-new path, which opens the currency form from this fragment.
        this.fragment = fragment;
        this.selectedId = selectedId;
        int LOADER_ID = AndroidUtils.nextLoaderId("currency_spinner_list");
        fragment.getLoaderManager().initLoader(LOADER_ID, null,
                loaderCallbacks);
    }

    private Fragment fragment;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 8 is the code passed when the currency form is opened from the add-new row.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                // An id of 0 means the result carried no id.
                Long addedItemId = data.getLongExtra("id", 0);
                if (addedItemId != 0) {
                    selectCurrency(addedItemId);
                }
            }
        }
    }

    public boolean selectCurrency(Long id) {
        selectedId = id;
        // indexOf handles null, so a null id selects the blank row at position 0. selectedId is
        // stored even when the id is missing, and false is returned.
        int position = currencyIds.indexOf(id);
        if (position == -1)
            return false;
        setSelection(position);
        return true;
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The columns are requested in the order that onLoadFinished reads: index 0 is the id
            // and index 1 is the title.
            return AccountLoaders.loadAccounts(getContext(), "_id", "title");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The lists back the current adapter, so they stay as they are when there is no cursor.
            if (cursor == null) {
                UiHelper.reportError(getContext(), "Currency::all cursor null.");
                return;
            }
            currencyTitles.clear();
            currencyIds.clear();
            // The blank placeholder keeps position 0 for the null id.
            currencyTitles.add("");
            currencyIds.add(null);
            // Rewinds so the loop starts at the first row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                currencyIds.add(cursor.getLong(0));
                currencyTitles.add(cursor.getString(1));
            }
            if (allowNew) {
                // The add-new row goes last, with id 0.
                currencyTitles.add(newText);
                currencyIds.add(0L);
            }
            ArrayAdapter<String> spinnerAdapter =
                    new ArrayAdapter<>(getContext(),
                            R.layout.widget_currency_spinner_item, R.id.itemTitle, currencyTitles);
            setAdapter(spinnerAdapter);
            // With a single currency it is selected by default
            if (selectedId == null && currencyIds.size() == 2 + (allowNew ? 1 : 0))
                selectedId = currencyIds.get(1);
            selectCurrency(selectedId);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Reads four styleable groups, then installs the internal listener. It is called only from the
     * constructor.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs,
                StyleableAttrs.ViewWithInputLayout, defStyle, 0);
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

        a = TintTypedArray.obtainStyledAttributes(getContext(), attrs,
                StyleableAttrs.ViewWithUnit, defStyle, 0);
        // Resource id 0 means there is no unit view to update.
        unitViewId = a.getResourceId(0, 0);
        a.recycle();

        CurrencySpinnerWidget self = this;
        setInternalOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Long newId = null;
                if (position >= 0 && position < currencyIds.size())
                    newId = currencyIds.get(position);
                // Skipped while loading, so the initial blank row shows no error.
                if (!initialLoad)
                    isValid();
                // Id 0 is the "add new" item: restore the previous selection and open the form
                if (newId != null && newId == 0L) {
                    // selectedId still holds the previous choice here, so this moves the spinner
                    // back off the add-new row.
                    self.selectCurrency(selectedId);
                    // Uses the same code 8 that onActivityResult checks.
                    Navigator.openCurrencyFormForResult(fragment, 8, newId);
                } else {
                    if (unitView != null) {
                        // The unit view is hidden for the blank row. Otherwise it shows the title
                        // read at the position just selected.
                        unitView.setVisibility(newId != null ? View.VISIBLE : View.GONE);
                        unitView.setText(newId == null ? "" : getCurrencyTitle());
                    }
                    selectedId = newId;
                    // The first real selection ends the loading phase.
                    initialLoad = false;
                    if (externalListener != null)
                        externalListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Forwarded unchanged, because nothing here depends on an empty selection.
                if (externalListener != null)
                    externalListener.onNothingSelected(parent);
            }
        });
    }

    private OnItemSelectedListener externalListener = null;
    /**
     * True from construction or loadCurrencies until a non-add-new row is selected.
     */
    private boolean initialLoad = true;
    /**
     * Id to restore after reloads or after leaving the add-new row. It can hold an id that is not
     * listed yet.
     */
    private Long selectedId;

    public CurrencySpinnerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reading the attributes also installs the internal listener before any adapter exists.
        readAttributes(attrs, 0);
    }
}
