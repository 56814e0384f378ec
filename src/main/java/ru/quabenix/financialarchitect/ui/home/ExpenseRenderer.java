/*
 * Renders each expense entry of a home card as red text with a leading minus sign. It replaces
 * only the per-entry view, and ItemRenderer.bind still builds the card around these views.
 */
package ru.quabenix.financialarchitect.ui.home;

import android.view.View;
import android.widget.TextView;

import ru.quabenix.financialarchitect.R;
import ru.quabenix.financialarchitect.common.LocaleContextWrapper;
import ru.quabenix.financialarchitect.util.Money;

public class ExpenseRenderer extends ItemRenderer {

    @Override
    protected View createView(SummaryItem.Entry entry) {
        TextView view = (TextView) View.inflate(context, R.layout.home_list_text_value, null);
        view.setText("-" + Money.formatWithCurrency(entry.amount, entry.category.getTitle()));
        view.setTextColor(LocaleContextWrapper.resolveColor(context, R.attr.myRed));
        return view;
    }
}
