/*
 * Asks for a from/to date range in a dialog and passes it to the confirm callback, which the
 * message list uses to delete messages in that range. setPeriod and setOnConfirm prepare the
 * dialog before run builds and shows it.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.messages;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;

import androidx.fragment.app.Fragment;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.ui.widget.DateEditView;
import ru.quabenix.financialarchitect.dialogs.DialogAction;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.common.functional.ThrowingConsumer;

public class RemoveMessagesDialog extends DialogAction {
    private DateRange period;
    /**
     * Set through setOnConfirm and called when OK is pressed.
     */
    private ThrowingConsumer<DateRange> onConfirm2 = null;
    public RemoveMessagesDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void run() {
        Context ctx = fragment.getContext();
        TableLayout form = (TableLayout) View.inflate(ctx, R.layout.notifications__remove_messages_form, null);
        final DateEditView fromDate = form.findViewById(R.id.from_date);
        final DateEditView toDate = form.findViewById(R.id.to_date);
        // Without a period both date fields keep their layout defaults.
        if(period != null) {
            fromDate.setDate(period.getStart());
            toDate.setDate(period.getEnd());
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
        builder.title(fragment.getString(R.string.remove_messages_by_date));
        builder.negativeButtonRes(android.R.string.cancel, null);
        builder.positiveButtonRes(
                android.R.string.ok,
                (di, i) -> {
                    // Dates left unset become the current moment through getDateOrNow; an
                    // exception from the callback is passed to fail instead of escaping the click
                    // handler.
                    try {
                        onConfirm2.accept(new DateRange(fromDate.getDateOrNow(), toDate.getDateOrNow(), true));
                    } catch (Exception error) {
                        fail(error);
                    }
                }
        );
        builder.customView(form);
        builder.create().show();
    }

    public RemoveMessagesDialog setOnConfirm(ThrowingConsumer<DateRange> r) {
        onConfirm2 = r;
        return this;
    }

    public RemoveMessagesDialog setPeriod(DateRange period) {
        // Stores a new DateRange built from the given one; run only reads its start and end.
        this.period = new DateRange(period);
        return this;
    }
}
