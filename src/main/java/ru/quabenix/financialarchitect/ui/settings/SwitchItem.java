/*
 * Extends a settings row with an on/off state read from a supplier and a callback for changes.
 * Tapping the row passes the negation of the supplied state to the callback, while changes made on
 * the Switch itself go through dispatchToggle. The Switch view is attached after construction by
 * setSwitch, and until then setSwitchChecked does nothing.
 */
package ru.quabenix.financialarchitect.ui.settings;

import android.widget.Switch;

import ru.quabenix.financialarchitect.common.functional.Callback;
import ru.quabenix.financialarchitect.common.functional.ValueSupplier;

public class SwitchItem extends SettingsItem {
    private Switch switchView;
    private final Callback<Boolean> onToggle;
    private final ValueSupplier<Boolean> checkedSupplier;

    public SwitchItem(String title, ValueSupplier<Boolean> checkedSupplier, Callback<Boolean> onToggle, int iconRes) {
        super(title, () -> {
            if (onToggle == null || checkedSupplier == null) return;
            onToggle.accept(!checkedSupplier.get());
        }, iconRes);
        this.checkedSupplier = checkedSupplier;
        this.onToggle = onToggle;
    }

    public boolean isChecked() {
        return checkedSupplier != null && checkedSupplier.get();
    }

    public void setSwitch(Switch switchView) {
        this.switchView = switchView;
    }

    public void setSwitchChecked(boolean checked) {
        if (switchView != null) switchView.setChecked(checked);
    }

    public void dispatchToggle(boolean checked) {
        if (onToggle != null) onToggle.accept(checked);
    }
}
