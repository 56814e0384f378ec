/*
 * A horizontal widget that holds a date range, shows it as text, and lets the user move to the
 * next or previous range or pick one in a dialog. All changes go through refreshPeriod, which
 * redraws the title and then calls the registered callback. The period starts out null, so the
 * arrow buttons do nothing until setPeriod supplies a range.
 */
package ru.quabenix.financialarchitect.ui.period;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.functional.Callback;
import ru.quabenix.financialarchitect.filter.DateRange;
import ru.quabenix.financialarchitect.ui.dialog.input.PeriodDialog;

public class PeriodChooser extends LinearLayout {
    private View prevButton;
    private TextView titleView;
    private View nextButton;

    private Callback<DateRange> listener = null;
    private DateRange period;

    public PeriodChooser(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.widget_period_chooser, this);
        prevButton = findViewById(R.id.prevPeriodBtn);
        titleView = findViewById(R.id.periodTitle);
        nextButton = findViewById(R.id.nextPeriodBtn);

        prevButton.setOnClickListener(v -> previousPeriod());
        // The lambda reads period when clicked, not when bound, so the dialog always opens on the
        // range shown at that moment; a pick goes through setPeriod and so also notifies the
        // listener.
        titleView.setOnClickListener(v -> showPeriodDialog(getContext(), period,
                picked -> setPeriod(picked)));
        nextButton.setOnClickListener(v -> nextPeriod());
        // No period has been set yet in the constructor, so the title starts empty.
        titleView.setText(period == null ? "" : period.toString());
    }

    public static void showPeriodDialog(
            Context context,
            DateRange initial,
            Callback<DateRange> listener) {

        PeriodDialog popup = new PeriodDialog(context);
        popup.setTitle(context.getString(R.string.periodSet));
        popup.setPeriod(initial);
        // The dialog passes the chosen range straight to the caller's callback.
        popup.setOnPeriodSelected(listener::accept);
        popup.show();
    }

    // Updates the title and notifies the listener about the current period
    private void refreshPeriod() {
        if (titleView != null) {
            titleView.setText(period == null ? "" : period.toString());
        }
        // The listener is called even when the new period is null or equal to the old one.
        if (listener != null) {
            listener.accept(period);
        }
    }

    /**
     * After this, clicking the title no longer opens the dialog; the arrow buttons still work.
     */
    public void unbindTitleClick() {
        titleView.setOnClickListener(null);
    }

    public void nextPeriod() {
        if (period == null) {
            return;
        }
        period = period.next();
        refreshPeriod();
    }

    public DateRange getPeriod() {
        return this.period;
    }

    public void previousPeriod() {
        if (period == null) {
            return;
        }
        period = period.previous();
        refreshPeriod();
    }

    public void setOnPeriodChanges(Callback<DateRange> onPeriodChanges) {
        this.listener = onPeriodChanges;
    }

    /**
     * Null is accepted: it clears the title and disables both arrows.
     */
    public void setPeriod(DateRange dateRange) {
        this.period = dateRange;
        refreshPeriod();
    }

    public interface PeriodListener {
        void onPeriodPicked(DateRange period);
    }
}
