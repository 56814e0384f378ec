/*
 * Moves reminder settings between stored preferences and the form: bind loads the enabled state
 * and time into a new view holder, and save writes them back, then schedules or cancels the alarm.
 */
package ru.quabenix.financialarchitect.ui.settings.reminder;

import android.content.Context;
import android.view.View;

import ru.quabenix.financialarchitect.ui.common.widget.time.EditTime;

public class ReminderPresenter {

    private Context context;
    private ReminderViewHolder viewHolder;

    public ReminderPresenter(Context context) {
        this.context = context;
    }

    public void bind(View view) {
        ReminderScheduler scheduler = new ReminderScheduler(context);
        boolean enabled = scheduler.isEnabled();
        int hour = scheduler.getHour();
        int minute = scheduler.getMinute();

        viewHolder = new ReminderViewHolder(view);
        viewHolder.getSwitch().setChecked(enabled);
        viewHolder.getTimeField().setTime(hour, minute);

        // Called explicitly because setChecked does not fire the change listener when the state is
        // unchanged, so a switch already matching enabled would otherwise leave the field's
        // styling unset.
        viewHolder.applyEnabled(enabled);
    }

    public void save() {
        EditTime timeField = viewHolder.getTimeField();
        // An invalid time aborts the whole save, so the switch state is not stored either.
        if (!timeField.isValid()) return;

        boolean enabled = viewHolder.getSwitch().isChecked();
        int hour = timeField.getHour();
        int minute = timeField.getMinute();

        ReminderScheduler scheduler = new ReminderScheduler(context);
        // The enabled flag is written before scheduling, since scheduleNext reads it again and
        // returns early when it is false.
        scheduler.setEnabled(enabled);
        scheduler.setHour(hour);
        scheduler.setMinute(minute);

        if (enabled) {
            scheduler.scheduleNext();
        } else {
            scheduler.scheduleCancel();
        }
    }
}
