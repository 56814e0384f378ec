package ru.quabenix.financialarchitect.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.StyleableAttrs;
import ru.quabenix.financialarchitect.view.Validatable;

/**
 * Спинер позволяющий отображать <b>недоступные варианты</b>, а также <b>динамически добавлять</b>
 * в свой список те варианты, которые <b>не были предусмотрены на этапе отображения</b>
 *
 */
public abstract class EmptyableSpinner<E> extends AppCompatSpinner implements Validatable {
    private String emptyText;

    private String emptyItemTitle;

    /**
     * Options added through addItem or addOption; setOptions appends them after every new option
     * list.
     */
    private final List<SelectOption<E>> items = new ArrayList<>();

    /**
     * Mirrors the adapter contents in the same order, so a spinner position indexes this list.
     */
    private final List<SelectOption<E>> visibleItems = new ArrayList<>();

    private ArrayAdapter<SelectOption<E>> adapter;

    private TextInputLayout inputLayout;

    private int inputLayoutId;

    private boolean nullSelected = false;

    private AdapterView.OnItemSelectedListener externalItemSelectedListener = null;

    private boolean allowEmpty;

    /**
     * True from setOptions until the next selection callback; meanwhile validation is skipped and
     * re-selecting the current position does not re-fire the listener.
     */
    private boolean ignoreSelection = true;

    /**
     * some current value of spinner.
     * This field can know selected E even if new options are set
     */
    private E selectedValue;


    public EmptyableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    /**
     * Returns the adapter position of the option added for value, or -1 before setOptions has
     * created the adapter or when the hook adds nothing.
     */
    private int addOptionForValue(E value) {
        if (adapter == null)
            return -1;

        ArrayList<SelectOption<E>> missingOptions = new ArrayList<>();
        int missingOptionPosition = addMissingOptions(missingOptions, value);
        if (missingOptionPosition < 0) {
            return -1;
        }

        // Computed before appending. Example: 5 visible items and the hook reports index 1, so the
        // position is 6.
        int addingPosition = missingOptionPosition + visibleItems.size();
        // Both lists grow together to keep positions aligned.
        visibleItems.addAll(missingOptions);
        adapter.addAll(missingOptions);

        return addingPosition;
    }

    private ArrayAdapter<SelectOption<E>> createAdapter() {
        return new ArrayAdapter<SelectOption<E>>(getContext(), R.layout.widget__spinner_item, R.id.title) {
            @Override
            public View getDropDownView(int i, View convertView, ViewGroup parent) {
                SelectOption<E> item = getItem(i);
                if (convertView == null) {
                    convertView = super.getDropDownView(i, null, parent);
                }
                TextView title = (TextView) convertView.findViewById(R.id.title);
                if (item != null) {
                    // The indent unit is the title's right padding: depth 2 with 16 px right
                    // padding gives 48 px on the left.
                    int left = title.getPaddingRight();
                    int top = title.getPaddingTop();
                    int bottom = title.getPaddingBottom();
                    title.setEnabled(item.isEnabled());
                    title.setPadding((item.getDepth() + 1) * left, top, left, bottom);
                    String itemLabel = item.getLabel();
                    String subtitle = item.getSubtitle();
                    title.setText(subtitle != null && !subtitle.isEmpty() ? itemLabel + " " + subtitle : itemLabel);
                }
                return convertView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SelectOption<E> item = getItem(position);
                View view = super.getView(position, convertView, parent);
                TextView title = (TextView) view.findViewById(R.id.title);
                if (item != null) {
                    title.setEnabled(item.isEnabled());
                    title.setText(item.getLabel());
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                SelectOption<E> item = getItem(position);
                // Disabled options cannot be picked in the drop-down.
                return item != null && item.isEnabled();
            }
        };
    }

    private OnItemSelectedListener createSelectionListener() {
        return new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelectOption<E> selectedOption = getOptionAt(position);
                if (selectedOption == null)
                    return;
                // Called for every picked option, command entries included, whose value is null
                // when created by addItem.
                onValueChanged(selectedOption.getValue());
                Runnable action = selectedOption.getAction();
                if (action != null) {
                    action.run();
                    // пункт-действие не является значением: возвращаем выбор к прежнему значению
                    selectValue(selectedValue);
                } else {
                    selectedValue = selectedOption.getValue();
                }
                // The first callback after setOptions skips validation, so no error appears for a
                // selection made while the options were filled.
                if (!ignoreSelection) {
                    isValid();
                }
                ignoreSelection = false;
                if (externalItemSelectedListener != null) {
                    externalItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (externalItemSelectedListener != null) {
                    externalItemSelectedListener.onNothingSelected(parent);
                }
            }
        };
    }

    private SelectOption<E> getOptionAt(int position) {
        // Out-of-range positions, including -1 for no selection, give null.
        return (position < 0 || position >= visibleItems.size()) ? null : visibleItems.get(position);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TintTypedArray layoutBindingAttrs = TintTypedArray.obtainStyledAttributes(getContext(), attrs, StyleableAttrs.ViewWithInputLayout, defStyleAttr, 0);
        inputLayoutId = layoutBindingAttrs.getResourceId(0, 0);
        layoutBindingAttrs.recycle();

        TintTypedArray emptyableAttrs = TintTypedArray.obtainStyledAttributes(getContext(), attrs, StyleableAttrs.ViewCanBeEmpty, defStyleAttr, 0);
        setAllowEmpty(emptyableAttrs.getBoolean(0, false));
        setEmptyText(emptyableAttrs.getString(1));
        emptyableAttrs.recycle();

        TintTypedArray spinnerWidgetAttrs = TintTypedArray.obtainStyledAttributes(getContext(), attrs, StyleableAttrs.SpinnerWidget, defStyleAttr, 0);
        setEmptyItemTitle(spinnerWidgetAttrs.getString(0));
        spinnerWidgetAttrs.recycle();

        // Installed through super so that setOnItemSelectedListener keeps a separate external
        // listener, which this one forwards to.
        setInternalOnItemSelectedListener(createSelectionListener());
    }

    /**
     * @return returns false ony {если поле не может быть пустым и значение пусто}, true - другие случаи.
     * If validation is failed notifies layout that current value is empty
     */
    @Override
    public boolean isValid() {
        // True when empty is allowed or a value is present; the error is then cleared with an
        // empty string.
        boolean emptyIsAllowed = allowEmpty || !isValueEmpty();
        if (inputLayout != null) {
            inputLayout.setErrorEnabled(!emptyIsAllowed);
            inputLayout.setError(emptyIsAllowed ? "" : emptyText);
        }
        return emptyIsAllowed;
    }

    /**
     * @return Title of element which represents null (empty) value
     */
    public String getEmptyItemTitle() {
        return emptyItemTitle;
    }

    /**
     * @return the error message of this {@link EmptyableSpinner}
     */
    public String getEmptyText() {
        return emptyText;
    }

    /**
     * @return current value of the field; if none is known yet, the value of the selected option
     */
    public E getValue() {
        // nullSelected tells an explicit null choice from a value not yet known; only the latter
        // falls back to the selected option, and that result is cached.
        if (selectedValue != null || nullSelected) {
            return selectedValue;
        }
        SelectOption<E> value = getOptionAt(getSelectedItemPosition());
        return selectedValue = value != null ? value.getValue() : null;
    }

    /**
     * Adds menu-action (runnable object) with specified {@code title}.
     * After each selection on this element we should call {@code action} and reset spinner to its previous position
     */
    public void addItem(int title, Runnable action) {
        SelectOption<E> item = new SelectOption<>();
        item.setLabel(getContext().getString(title));
        item.setAction(action);
        addOption(item);
    }

    public void addOption(SelectOption<E> item) {
        items.add(item);
    }

    /**
     * Hook to add options that are missing for {@code currentValue} to the {@code list}.
     *
     * @return position of {@code currentValue} among the added options, or -1 if none were added
     */
    protected int addMissingOptions(List<SelectOption<E>> list, E currentValue) {
        return -1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Looked up from the root view once attached, so the layout must be in the same view
        // hierarchy.
        if (inputLayoutId != 0)
            inputLayout = (TextInputLayout) getRootView().findViewById(inputLayoutId);
    }

    /**
     * Set options to be displayed in current spinner. The empty item (if its title is set) goes first,
     * the added items go last.
     *
     * @param options set of options to be displayed inside current element
     * @apiNote if no value is selected yet and there is exactly one enabled option with a value,
     * or the first option is disabled, the first enabled option with a value is selected
     */
    public void setOptions(List<SelectOption<E>> options) {
        ignoreSelection = true;

        // Changes the list passed in: the empty item is inserted at index 0 and the added items
        // are appended, so the list must be mutable.
        if (emptyItemTitle != null) {
            SelectOption<E> emptyItemOption = new SelectOption<>();
            emptyItemOption.setLabel(emptyItemTitle);
            options.add(0, emptyItemOption);
        }
        // Collected before the added items are appended, so command entries never count; the empty
        // item has no value and never counts either.
        List<E> availableValues = new ArrayList<>();
        for (SelectOption<E> option : options) {
            if (option.isEnabled() && option.getValue() != null) {
                availableValues.add(option.getValue());
            }
        }
        if (adapter == null) {
            setAdapter(adapter = createAdapter());
        }
        options.addAll(items);

        adapter.clear();
        adapter.addAll(options);
        visibleItems.clear();
        visibleItems.addAll(options);

        // Example: options A (disabled) and B, with no empty item: the first entry is disabled, so
        // A's value is preselected if it has one, else B's. A single valued option is preselected
        // even behind an empty item.
        if (selectedValue == null &&
                (availableValues.size() == 1 ||
                        (availableValues.size() > 0 && !visibleItems.get(0).isEnabled())))
            selectedValue = availableValues.get(0);

        // Nothing is selected here when no value is known and null was never chosen explicitly.
        if (selectedValue != null || nullSelected) {
            selectValue(selectedValue);
        }
    }

    /**
     * @return true if spinner's value is the {@code null} value, false - otherwise
     */
    public boolean isValueEmpty() {
        return getValue() == null;
    }

    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public void setEmptyItemTitle(String emptyItemTitle) {
        this.emptyItemTitle = emptyItemTitle;
    }

    /**
     * Sets the error text shown when the value is empty and empty values are not allowed
     */
    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText == null ? "" : emptyText;
    }

    protected void setInternalOnItemSelectedListener(OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.externalItemSelectedListener = listener;
    }

    @Override
    public void setSelection(int position) {
        // Spinner does not notify the listener when the position is already selected, so it is
        // notified here directly, except while ignoreSelection is set.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && !ignoreSelection && getOnItemSelectedListener() != null)
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }


    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected && !ignoreSelection && getOnItemSelectedListener() != null)
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }

    /**
     * method is called when current spinner's value changes
     */
    protected void onValueChanged(E value) {
        //does nothing
    }

    /**
     * Selects {@code item} if it exists in current spinner options list, otherwise adds new option with this item
     *
     * @return boolean is specified item already exists
     */
    public boolean selectValue(E value) {
        // Recorded first so getValue returns it even if no option matches.
        nullSelected = value == null;
        selectedValue = value;

        SelectOption<E> candidate = new SelectOption<>();
        candidate.setValue(value);

        for (int idx = 0; idx < visibleItems.size(); idx++) {
            SelectOption<E> item = visibleItems.get(idx);
            // Matches by value only; a null value matches the first enabled option that has no
            // value and no action.
            if (item != null && item.isEnabled() && item.getAction() == null && candidate.equals(item)) {
                setSelection(idx);
                return true;
            }
        }

        // No option is added for null.
        if (value != null) {
            int idx = addOptionForValue(value);
            if (idx >= 0)
                setSelection(idx);
        }

        return false;
    }

}
