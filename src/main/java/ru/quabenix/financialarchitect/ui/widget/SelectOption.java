/*
 * Holds one spinner entry (a label, an optional subtitle, a value or a run action, an enabled flag
 * and a nesting depth) with setters that return this for chaining; equality and hash use the value
 * alone, which lets EmptyableSpinner.selectValue find an entry by comparing a value-only
 * candidate.
 */
package ru.quabenix.financialarchitect.ui.widget;

public class SelectOption<E> {
    private String label;
    private Runnable action;
    private E value;
    private String subtitle;
    private boolean enabled = true;
    /**
     * EmptyableSpinner's drop-down indents by (depth + 1) times the right padding, so depth 1 with
     * 8px gives 16px on the left.
     */
    private int depth;


    public Runnable getAction() {
        return action;
    }

    public E getValue() {
        return value;
    }

    public String getSubtitle() {
        return subtitle;
    }


    public int getDepth() {
        return depth;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SelectOption.class != o.getClass()) return false;

        SelectOption<?> option = (SelectOption<?>) o;

        // Label, action, subtitle and enabled flag are ignored, and two null values are equal, so
        // a null candidate matches the empty item.
        return value == option.value || value != null && value.equals(option.value);

    }

    public boolean isEnabled() {
        return enabled;
    }

    public SelectOption<E> setAction(Runnable action) {
        this.action = action;
        return this;
    }

    public SelectOption<E> setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    public SelectOption<E> setValue(E value) {
        this.value = value;
        return this;
    }

    public SelectOption<E> setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public SelectOption<E> setDepth(int depth) {
        this.depth = depth;
        return this;
    }

    public SelectOption<E> setLabel(String label) {
        this.label = label;
        return this;
    }

    @Override
    public String toString() {
        // ArrayAdapter falls back to this text wherever the spinner's adapter does not set the
        // title itself.
        return label;
    }
}
