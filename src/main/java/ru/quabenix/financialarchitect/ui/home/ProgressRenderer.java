/*
 * Renders summary entries as a sum above a tinted progress bar, on a separate card layout chosen
 * in the constructor. addEntries picks one bar color per card: green by default, or red once
 * markOverBudget has been called. createProgressView can still switch a single entry to red when
 * its amount is negative.
 */
package ru.quabenix.financialarchitect.ui.home;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.util.Money;

public class ProgressRenderer extends ItemRenderer {

    public ProgressRenderer() {
        layoutRes = R.layout.home_list_item_progress;
    }

    /**
     * This flag can only be turned on, and it must be set before bind to affect the card.
     */
    private boolean overBudget = false;

    public void markOverBudget() {
        overBudget = true;
    }

    @Override
    protected void addEntries(LinearLayout layout) {
        int color = LocaleContextWrapper.resolveColor(context, R.attr.progressBarGreen);
        if (overBudget) {
            color = LocaleContextWrapper.resolveColor(context, R.attr.progressBarRed);
        }
        for (SummaryItem.Entry entry : item.getEntries()) {
            layout.addView(createProgressView(entry, color));
        }
    }

    protected View createProgressView(SummaryItem.Entry entry, int color) {
        View view = View.inflate(context, R.layout.home_list_progress_value, null);
        TextView textView = (TextView) view.findViewById(R.id.sum);
        textView.setText(Money.formatWithCurrency(entry.amount, entry.category.getTitle()));
        // A negative amount turns both the text and this entry's bar red. Since color is a
        // parameter, the other entries keep the card color.
        if (entry.amount < 0) {
            textView.setTextColor(LocaleContextWrapper.resolveColor(context, R.attr.myRed));
            color = LocaleContextWrapper.resolveColor(context, R.attr.progressBarRed);
        }
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // ProgressBar clamps the value to its range, so a percent above the bar's maximum shows as
        // a full bar.
        progressBar.setProgress(entry.percent);
        // The casts require the layout's progress drawable to be a LayerDrawable with a layer
        // whose id is android.R.id.progress.
        LayerDrawable drawable = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable progressDrawable = drawable.findDrawableByLayerId(android.R.id.progress);
        // SRC_IN paints only the progress layer in the chosen color, keeping that layer's shape
        // and transparency.
        progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return view;
    }
}
