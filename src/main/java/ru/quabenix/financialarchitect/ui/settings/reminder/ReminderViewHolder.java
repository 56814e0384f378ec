/*
 * Finds the reminder form's switch, time field and label, and keeps the field's enabled state and
 * text colours in step with the switch. The listener handles later changes; callers must call
 * applyEnabled themselves to set the initial state.
 */
package ru.quabenix.financialarchitect.ui.settings.reminder;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.ui.common.widget.time.EditTime;

public class ReminderViewHolder {

    private Switch switchView;
    private EditTime timeField;
    private TextView timeLabel;

    public ReminderViewHolder(View view) {
        this.switchView = view.findViewById(R.id.reminder);
        this.timeLabel = view.findViewById(R.id.timeLabel);
        this.timeField = view.findViewById(R.id.time);

        switchView.setOnCheckedChangeListener((buttonView, isChecked) ->
                applyEnabled(isChecked));
    }

    public Switch getSwitch() {
        return switchView;
    }

    public EditTime getTimeField() {
        return timeField;
    }

    public void applyEnabled(boolean enabled) {
        timeField.setEnabled(enabled);

        // Colours come from theme attributes, primary text when enabled and secondary when
        // disabled, and are applied to both the field and the label.
        int colorId = enabled ? R.attr.primaryText : R.attr.secondaryText;
        int color = LocaleContextWrapper.resolveColor(timeField.getContext(), colorId);

        timeField.setTextColor(color);
        timeLabel.setTextColor(color);
    }
}
