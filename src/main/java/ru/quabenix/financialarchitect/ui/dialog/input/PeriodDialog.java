/*
 * Shows a dialog with start and end date fields for choosing a period and passes the result to a
 * callback as a DateRange on OK. Setters return this for chaining and are read by show, which
 * fills both fields from the stored period. Exceptions thrown by the callback go to errorCallback
 * if one is set.
 */
package ru.quabenix.financialarchitect.ui.dialog.input;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TableLayout;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.AlertDialogBuilder;
import ru.quabenix.financialarchitect.common.functional.Callback;
import ru.quabenix.financialarchitect.common.functional.ThrowingConsumer;
import ru.quabenix.financialarchitect.common.ui.widget.DateEditView;
import ru.quabenix.financialarchitect.filter.DateRange;

public class PeriodDialog {
    protected Context context;
    /**
     * Range used only to fill the date fields when show runs; null leaves the fields as the date
     * views start out.
     */
    private DateRange period;
    private String title;
    private Callback<Exception> errorCallback = null;
    private ThrowingConsumer<DateRange> successCallback = null;

    public PeriodDialog(Context context) {
        this.context = context;
    }


    protected void notifyError(Exception ex) {
        if (errorCallback != null) {
            errorCallback.accept(ex);
        }
    }

    public PeriodDialog setOnPeriodSelected(ThrowingConsumer<DateRange> successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    public PeriodDialog setPeriod(DateRange period) {
        // Keeps a new DateRange built from the given one, not the argument object itself.
        this.period = new DateRange(period);
        return this;
    }

    public PeriodDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public void show() {

        TableLayout formView = (TableLayout) View.inflate(context, R.layout.widget_choose_period_form, null);
        final DateEditView startDateView = formView.findViewById(R.id.periodStartDate);
        final DateEditView endDateView = formView.findViewById(R.id.periodEndDate);


        if (period != null) {
            startDateView.setDate(period.getStart());
            endDateView.setDate(period.getEnd());

        }
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        if (title != null) builder.title(title);
        builder.negativeButtonRes(android.R.string.cancel, null);
        builder.positiveButtonRes(android.R.string.ok, (d, v) -> {
            try {

                // Each bound comes from getDateOrNow on its own field, start first; no order
                // between the two dates is enforced here, and the stored period is left unchanged.
                successCallback.accept(new DateRange(startDateView.getDateOrNow(),
                        endDateView.getDateOrNow()));
            } catch (Exception ex) {
                notifyError(ex);
            }

        });
        builder.customView(formView);
        Dialog dialog = builder.create();
        dialog.show();

    }
}
